/*
 * Binds SensorClass entries into a RecyclerView with the same processor row layout, handing each
 * bind to SensorVH.bindData. Positions index sensorList directly, so changes to the list show only
 * after the adapter is told of them.
 */
package com.syviza.tools.myphoneinfo.rp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.classes.SensorClass

/**
 * Shows one row per sensor, holding its name and its type code.
 */
class SensorAdapter(
    internal var mContext: Context,
    internal var sensorList: ArrayList<SensorClass>
) : RecyclerView.Adapter<SensorAdapter.SensorVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorVH {
        // Rows are inflated with mContext rather than the parent's context, and attachToRoot is
        // false because the RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.row_processor_item, parent, false)
        return SensorVH(itemView)
    }

    override fun onBindViewHolder(holder: SensorVH, position: Int) {
        holder.bindData(sensorList[position])
    }

    override fun getItemCount(): Int {
        return sensorList.size
    }

    inner class SensorVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(sensor: SensorClass) {
            itemView.findViewById<TextView>(R.id.tv_cpu_feature_name).text = sensor.sensorName
            // The numeric type code is shown as plain digits, so a type of 1 appears as "1", not
            // as a name.
            itemView.findViewById<TextView>(R.id.tv_cpu_feature_value).text = sensor.sensorType.toString()
        }
    }
}
