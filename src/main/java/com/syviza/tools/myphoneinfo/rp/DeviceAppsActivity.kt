/*
 * Shows the installed packages on this device, either system apps or user apps, according to
 * AppConstants.appsSelection. SetView reads that selection into selectionMode and then starts
 * GetAppsListTask. The task calls getAppsList off the main thread, which tags each package 1 or 2
 * by FLAG_SYSTEM. The task then keeps the entries matching selectionMode and hands them to
 * DeviceAppsAdapter. onResume loads a banner and an interstitial manager, and a back press goes
 * through that interstitial before BackScreen finishes the screen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.syviza.tools.myphoneinfo.rp.adapter.DeviceAppsAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.DeviceAppClass

class DeviceAppsActivity : AppCompatActivity() {

    var pushanim: Animation? = null
    /**
     * Shared between getAppsList, which appends to it, and the task, which resets it and then
     * replaces it with the filtered list that the adapter receives.
     */
    var arrayAppsList = ArrayList<DeviceAppClass>()
    var rvAppsList: RecyclerView? = null
    var appsAnimationView: LottieAnimationView? = null
    var appsListTask: GetAppsListTask? = null
    /**
     * Holds 1 for system apps or 2 for user apps. It stays 0 when appsSelection is neither, and
     * since every entry is tagged 1 or 2, the filter then keeps nothing.
     */
    var selectionMode: Int? = 0
    var actionBar: ActionBar? = null
    var device_apps_activity: Activity? = null
    var txt_actionTitle: TextView? = null
    var img_device_apps_info: ImageView? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_device_apps_list)
        device_apps_activity = this@DeviceAppsActivity
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        setUpActionBar()
        appsAnimationView = findViewById(R.id.device_apps_animation)
        appsAnimationView!!.visibility = View.GONE
        img_device_apps_info = findViewById(R.id.device_apps_info_img_icon)
        rvAppsList = findViewById(R.id.rv_apps_list)
        rvAppsList?.setLayoutManager(LinearLayoutManager(this))
        rvAppsList?.hasFixedSize()
        // The same selection value chooses the filter mode and the header icon here, while
        // setUpActionBar reads it again for the title text.
        if (AppConstants.appsSelection != null && AppConstants.appsSelection == 1) {
            selectionMode = 1
            img_device_apps_info!!.setImageResource(R.drawable.system)
        } else if (AppConstants.appsSelection != null && AppConstants.appsSelection == 2) {
            selectionMode = 2
            img_device_apps_info!!.setImageResource(R.drawable.userapps)
        }

        // Started after the views are looked up, because onPreExecute and onPostExecute both
        // dereference appsAnimationView with !!.
        appsListTask = GetAppsListTask()
        appsListTask!!.execute()
    }

    inner class GetAppsListTask : AsyncTask<Void?, Void?, ArrayList<DeviceAppClass>>() {

        override fun onPreExecute() {
            appsAnimationView!!.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg arg0: Void?): ArrayList<DeviceAppClass> {
            try {
                var arrayList = ArrayList<DeviceAppClass>()
                // Reset first because getAppsList appends to this field; without it, a second run
                // would list every package twice.
                arrayAppsList = ArrayList()
                val appsList = getAppsList()
                if (appsList != null) {
                    // Keeps entries whose flags equal selectionMode; for example, mode 2 keeps
                    // only packages tagged 2, i.e. those without FLAG_SYSTEM.
                    arrayList = appsList.filter { deviceAppClass ->
                        deviceAppClass.flags == selectionMode
                    } as ArrayList<DeviceAppClass>
                }
                arrayAppsList = arrayList
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return arrayAppsList
        }

        override fun onPostExecute(result: ArrayList<DeviceAppClass>) {
            // An empty result leaves the loading animation visible and sets no adapter, as happens
            // when selectionMode is 0.
            if (result.size > 0) {
                appsAnimationView!!.visibility = View.GONE
                // Passes the field rather than result; after a normal run both refer to the same
                // list.
                val adapter = DeviceAppsAdapter(selectionMode, arrayAppsList, this@DeviceAppsActivity)
                rvAppsList?.setAdapter(adapter)
            }
        }
    }

    fun getAppsList(): List<DeviceAppClass> {
        // GET_PERMISSIONS fills the requested permissions on each PackageInfo, which is stored
        // whole on its entry through packageInfo.
        val packs = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        for (i in packs.indices) {
            val pInfo = packs[i]
            // Without applicationInfo, the label falls back to the lbl_dash string, just as a null
            // package name or version name does below.
            val appName: String = if (pInfo.applicationInfo != null) {
                packageManager.getApplicationLabel(pInfo.applicationInfo).toString()
            } else {
                resources.getString(R.string.lbl_dash)
            }
            val packageName = pInfo.packageName ?: resources.getString(R.string.lbl_dash)
            val packageVersionName = pInfo.versionName ?: resources.getString(R.string.lbl_dash)

            val icon = if (pInfo.applicationInfo != null) {
                packageManager.getApplicationIcon(pInfo.applicationInfo)
            } else {
                resources.getDrawable(R.mipmap.ic_launcher)
            }

            val installedDate = AppConstants.setDateFormat(pInfo.firstInstallTime)
            val lastUpdatedDate = AppConstants.setDateFormat(pInfo.lastUpdateTime)

            val deviceAppClass = DeviceAppClass()
            deviceAppClass.appName = appName.trim()
            deviceAppClass.packageName = packageName.trim()
            deviceAppClass.versionName = packageVersionName.trim()
            // The !! throws if setDateFormat returns null; the throw lands in the try of
            // doInBackground.
            deviceAppClass.installTime = installedDate!!.trim()
            deviceAppClass.lastUpdateTime = lastUpdatedDate!!.trim()
            deviceAppClass.appIconDrawable = icon
            deviceAppClass.packageInfo = pInfo

            // flags: 1 = system app, 2 = user app
            if (!isSystemPackage(pInfo)) {
                deviceAppClass.flags = 2
            } else {
                deviceAppClass.flags = 1
            }
            // Appends to the field, not to a local list, so the result also holds whatever the
            // field contained on entry.
            arrayAppsList.add(deviceAppClass)
        }

        return arrayAppsList
    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // Parses as (flags and FLAG_SYSTEM) != 0, so any package with that bit set counts as a
        // system package and gets tagged 1.
        return pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }


    private fun setUpActionBar() {
        val mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById(R.id.toolbar_title)
        // Values 1 and 2 get their own titles; any other value, including null, falls through to
        // the generic title.
        if (AppConstants.appsSelection != null && AppConstants.appsSelection == 1) {
            txt_actionTitle!!.text = "System Apps"
        } else if (AppConstants.appsSelection != null && AppConstants.appsSelection == 2) {
            txt_actionTitle!!.text = "User Apps"
        } else {
            txt_actionTitle!!.text = "Device Apps"
        }
        val back = findViewById<View>(R.id.iv_back) as ImageView

        setSupportActionBar(mToolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // Plays the push animation on the back icon, then routes through onBackPressed so the
        // interstitial logic still applies.
        back.setOnClickListener { v ->
            v.startAnimation(pushanim)
            onBackPressed()
        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the screen builds a new interstitial manager in
        // place of the previous one.
        AdMobConsent()

    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_layout: RelativeLayout = findViewById(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@DeviceAppsActivity, ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@DeviceAppsActivity) {
            // A shown interstitial closes this screen and clears is_show_interstitial_ad; a failed
            // one closes it too.
            override fun onSuccessInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = false
            }

            override fun onFailedInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = true
            }
        }
    }

    /**
     * With a manager, the interstitial's success or failure callback closes the screen.
     */
    override fun onBackPressed() {
        // The manager is null only before the first onResume; in that case the screen closes at
        // once and is_show_interstitial_ad is set to true.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this@DeviceAppsActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    internal fun BackScreen() {
        // Set before finish so the open-ad flag is already raised when the screen closes; the zero
        // transitions suppress the closing animation.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
