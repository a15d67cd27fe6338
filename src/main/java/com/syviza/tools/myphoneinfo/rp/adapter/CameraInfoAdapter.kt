/*
 * Binds camera feature label and value pairs into a RecyclerView through the processor row layout.
 * onCreateViewHolder inflates an empty row, onBindViewHolder fills its two text views from
 * featureList at the given position, and getItemCount limits positions to the list size.
 */
package com.syviza.tools.myphoneinfo.rp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.classes.CameraFeaturesClass

/**
 * Shows one row per CameraFeaturesClass in the processor row layout: its label and its value.
 */
class CameraInfoAdapter(
    internal var featureList: ArrayList<CameraFeaturesClass>,
    internal var mContext: Context
) : RecyclerView.Adapter<CameraInfoAdapter.CameraVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraVH {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.row_processor_item, parent, false)
        return CameraVH(itemView)
    }

    override fun onBindViewHolder(holder: CameraVH, position: Int) {
        val item = featureList[position]
        // CameraVH keeps no view references, so both text views are looked up again on every bind.
        holder.itemView.findViewById<TextView>(R.id.tv_cpu_feature_name).text = item.featureLabel
        holder.itemView.findViewById<TextView>(R.id.tv_cpu_feature_value).text = item.featureValue
    }

    override fun getItemCount(): Int {
        return featureList.size
    }

    inner class CameraVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
