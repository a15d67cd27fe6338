/*
 * Shows processor features as rows of a label and a value, one row per list entry, each inflated
 * from row_processor_item. onBindViewHolder takes the entry at the given position and passes it to
 * bindData, which writes the entry's featureLabel and featureValue into the row's two text views.
 */
package com.syviza.tools.myphoneinfo.rp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.classes.ProcessorFeaturesClass

class ProcessorInfoAdapter(
    internal var appslist: ArrayList<ProcessorFeaturesClass>,
    internal var mContext: Context
) : RecyclerView.Adapter<ProcessorInfoAdapter.DeviceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceVH {

        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.row_processor_item, parent, false)
        return DeviceVH(itemView)
    }

    override fun onBindViewHolder(holder: DeviceVH, position: Int) {
        val item = appslist[position]
        // The position is passed along, but bindData does not use it.
        holder.bindData(item , position)
    }

    override fun getItemCount(): Int {
        return appslist.size
    }

    inner class DeviceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(featureHW: ProcessorFeaturesClass , position: Int) {
            // Both text views are looked up and overwritten on every bind, so a recycled row shows
            // only the current feature.
            val tv_cpu_feature_name: TextView = itemView.findViewById(R.id.tv_cpu_feature_name)
            val tv_cpu_feature_value: TextView = itemView.findViewById(R.id.tv_cpu_feature_value)
            tv_cpu_feature_name.text = featureHW.featureLabel
            tv_cpu_feature_value.text = featureHW.featureValue
        }
    }
}
