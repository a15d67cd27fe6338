/*
 * Lists installed apps, each row showing an icon, an app name and a package name. Tapping a row
 * opens InstalledApkInfoActivity for that app. onCreateViewHolder inflates row_apps_list, and
 * onBindViewHolder passes the item at the given position to bindData. bindData looks up the views,
 * fills them and sets the click listener. The chosen app reaches the next screen through
 * AppConstants.selected_package_info, not through the Intent.
 */
package com.syviza.tools.myphoneinfo.rp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syviza.tools.myphoneinfo.rp.AppConstants
import com.syviza.tools.myphoneinfo.rp.InstalledApkInfoActivity
import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods
import com.syviza.tools.myphoneinfo.rp.classes.DeviceAppClass

class DeviceAppsAdapter(internal var flag: Int?, internal var appslist: ArrayList<DeviceAppClass>, internal var mContext: Context) : RecyclerView.Adapter<DeviceAppsAdapter.DeviceVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceVH {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.row_apps_list, parent, false)
        return DeviceVH(itemView)

    }

    override fun onBindViewHolder(holder: DeviceAppsAdapter.DeviceVH, position: Int) {
        // RecyclerView supplies positions from 0 until getItemCount, which is appslist.size.
        val item = appslist[position]
        holder.bindData(item)
    }

    override fun getItemCount(): Int {
        return appslist.size
    }

    inner class DeviceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(deviceInfo: DeviceAppClass) {

            // The views are looked up again on every bind instead of being cached in the holder.
            var iv_app_icon: ImageView? = itemView.findViewById(R.id.app_row_app_icon)
            var tv_app_name: TextView? = itemView.findViewById(R.id.app_row_txt_app_name);
            var tv_pkg_name: TextView? = itemView.findViewById(R.id.app_row_txt_app_package_name);

            // Each text view and the icon is filled only if it was found. Each if covers just the
            // statement that follows it.
            if(tv_app_name!=null)
            tv_app_name!!.text=deviceInfo.appName
            if(tv_pkg_name!=null)
            tv_pkg_name!!.text=deviceInfo.packageName
            if(iv_app_icon!=null)
                iv_app_icon.setImageDrawable(deviceInfo.appIconDrawable)

                // Runs whether or not the icon was found. The package name is colored
                // info_text_color when appsSelection is 1 or 2. For null or any other value, no
                // color is set here.
                if(AppConstants.appsSelection!=null&&AppConstants.appsSelection==1){
                    tv_pkg_name!!.setTextColor(ContextCompat.getColor(mContext, R.color.info_text_color))
                }else if(AppConstants.appsSelection!=null&&AppConstants.appsSelection==2){
                    tv_pkg_name!!.setTextColor(ContextCompat.getColor(mContext, R.color.info_text_color))
                }

            // Each bind replaces the listener, so a recycled row opens the app it currently shows.
            itemView.setOnClickListener(View.OnClickListener {
                val animation: Animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.buttonpush)
                itemView.startAnimation(animation)
                Methods.avoidDoubleClicks(itemView)
                // Stored in a shared static field before the activity starts, and that activity is
                // expected to read it from there.
                AppConstants.selected_package_info = deviceInfo.packageInfo
                val intent = Intent(mContext, InstalledApkInfoActivity::class.java)
                mContext.startActivity(intent)
            })
        }
    }
}
