/*
 * Binds ThermalInfo entries into a RecyclerView using the processor row layout; ThermalVH.bindData
 * puts thermalId in the name view and thermal_temp in the value view. Both are already strings, so
 * any unit or formatting must be applied before the list reaches this adapter, as ThermalDetail in
 * Methods does.
 */
package com.syviza.tools.myphoneinfo.rp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.classes.ThermalInfo

/**
 * Shows one row per thermal zone, holding its type and its temperature.
 */
class ThermalInfoAdapter(
    internal var thermalList: ArrayList<ThermalInfo>,
    internal var mContext: Context
) : RecyclerView.Adapter<ThermalInfoAdapter.ThermalVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThermalVH {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.row_processor_item, parent, false)
        return ThermalVH(itemView)
    }

    override fun onBindViewHolder(holder: ThermalVH, position: Int) {
        // Each bind reads thermalList by position, so the list must not shrink without the adapter
        // being notified.
        holder.bindData(thermalList[position])
    }

    override fun getItemCount(): Int {
        return thermalList.size
    }

    inner class ThermalVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(thermal: ThermalInfo) {
            itemView.findViewById<TextView>(R.id.tv_cpu_feature_name).text = thermal.thermalId
            itemView.findViewById<TextView>(R.id.tv_cpu_feature_value).text = thermal.thermal_temp
        }
    }
}
