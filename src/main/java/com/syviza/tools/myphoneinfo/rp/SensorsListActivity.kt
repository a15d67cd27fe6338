/*
 * Shows a list of every sensor the device reports. onCreate loads the button animation and calls
 * SetView, which builds the layout, the toolbar and a RecyclerView filled by fillSensorsList from
 * SensorManager, with a toast giving the count. Ads and leaving the screen follow the same flow as
 * the processor screen: a banner and a new interstitial manager on each resume, and back handled
 * in onBackPressed, which ends in BackScreen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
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
import com.syviza.tools.myphoneinfo.rp.adapter.SensorAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SensorClass

class SensorsListActivity : AppCompatActivity() {

    companion object {
        /**
         * Set in SetView and cleared in onDestroy only if it still refers to the instance being
         * destroyed.
         */
        var sensors_list_activity : Activity?= null
    }

    var actionBar: ActionBar?= null
    var txt_actionTitle : TextView?= null
    var pushanim: Animation? = null
    /**
     * Null until the first onResume and rebuilt on every resume.
     */
    var interstitialAdManager : MyInterstitialAdsManager?= null

    var rvSensorsList : RecyclerView?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must exist before the back icon is tapped, since its click listener plays this
        // animation.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        SetView()
    }

    private fun SetView(){
        setContentView(R.layout.activity_sensors_list)
        // Reassigned every time the layout is built, so it points at the latest instance until
        // that one is destroyed.
        sensors_list_activity = this@SensorsListActivity
        setUpActionBar()

        rvSensorsList = findViewById(R.id.rv_sensors_list)
        rvSensorsList?.layoutManager = LinearLayoutManager(this)
        // The list is filled only once per layout build, from fillSensorsList.
        rvSensorsList?.setHasFixedSize(true)
        fillSensorsList()
    }

    private fun fillSensorsList() {
        val sensorsList = ArrayList<SensorClass>()
        val mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // TYPE_ALL returns every sensor, one entry per sensor object, so a device reporting the
        // same type twice lists it twice.
        val deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL)
        // The count is the raw list size followed by a localized suffix string, and the toast
        // shows each time the layout is built.
        val availabelSensortext = deviceSensors.size.toString() + " " + resources.getString(R.string.available_sensor)
        EUGeneralClass.ShowInfoToast(this, availabelSensortext)
        for (sensor in deviceSensors) {
            // Only each sensor's name and numeric type are kept for the adapter.
            val sensorClass = SensorClass(sensor.name,sensor.type)
            sensorsList.add(sensorClass)
        }
        val sensorAdapter = SensorAdapter(this, sensorsList)
        rvSensorsList?.adapter = sensorAdapter
    }

    private fun setUpActionBar(){
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Device Sensors"

        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The back icon goes through onBackPressed to reuse the interstitial path.
        iv_back.setOnClickListener { v: View ->
            v.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner is requested again and the interstitial manager is
        // replaced.
        AdMobConsent()
    }

    // Banner and interstitial ads
    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ll_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@SensorsListActivity, ll_ad_layout)
    }

    private fun LoadInterstitialAd() {
        // Both callbacks close the screen and differ only in the value written to the interstitial
        // flag: false on success, true on failure.
        interstitialAdManager = object : MyInterstitialAdsManager(this@SensorsListActivity) {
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
     * super is not called; closing happens in BackScreen, directly here or from the manager's
     * callbacks.
     */
    override fun onBackPressed() {

        if (interstitialAdManager != null)
            interstitialAdManager!!.ShowInterstitialAd(this@SensorsListActivity)
        else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }

        // Zero for both animations turns off the window transition.
        overridePendingTransition(0, 0)
    }

    /**
     * The open-ad flag is set to true before finishing, on every path out of this screen.
     */
    internal fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Identity check, so a newer instance stored in the field is left in place.
        if (sensors_list_activity === this) sensors_list_activity = null
        super.onDestroy()
    }
}
