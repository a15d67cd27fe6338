/*
 * Shows live ambient light readings so the user can judge whether the light sensor works, then
 * records pass or fail. SetView looks up the default light sensor and, when none exists, shows an
 * unsupported message and hides the hint. The activity is itself the SensorEventListener: onResume
 * registers it and onPause unregisters it, so readings arrive only while the screen is in the
 * foreground. Success and failure taps store 1 or 0 with setLightSensorResult and close through
 * BackScreen. Back presses go through the interstitial manager built in onResume, whose callbacks
 * also close the screen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.annotation.SuppressLint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass
import java.util.Objects

class TestLightSensorActivity : AppCompatActivity(), SensorEventListener {

    var interstitialAdManager: MyInterstitialAdsManager? = null
    var actionBar: ActionBar? = null
    var pushanim: Animation? = null
    var txt_actionTitle: TextView? = null
    var saveprefrence: SavePreferenceClass? = null
    var ll_failure: LinearLayout? = null
    var ll_success: LinearLayout? = null
    var DisplayText: TextView? = null
    var sensormanager: SensorManager? = null
    /**
     * The default light sensor, or null when the device has none; this is the sensor passed to
     * registerListener in onResume.
     */
    var sensor: Sensor? = null
    var txtLightValue: TextView? = null
    var txt_hint: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this@TestLightSensorActivity, R.anim.buttonpush)
        SetView()
    }

    @SuppressLint("SetTextI18n")
    private fun SetView() {
        setContentView(R.layout.activity_test_light_sensor)
        test_lightsensor_activity = this

        setUpActionBar()

        saveprefrence = SavePreferenceClass(this@TestLightSensorActivity)

        ll_failure = findViewById(R.id.ll_failure)
        ll_success = findViewById(R.id.ll_success)
        DisplayText = findViewById(R.id.txtDisplayText)
        txtLightValue = findViewById(R.id.txtLightValue)
        txt_hint = findViewById(R.id.hint_text)

        sensormanager = getSystemService(SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null when no light sensor exists, and the branch below turns
        // that into the message.
        sensor = Objects.requireNonNull(sensormanager)?.getDefaultSensor(Sensor.TYPE_LIGHT)

        if (sensor == null) {
            txtLightValue!!.text = "Your device doesn't have this sensor or you have error with sensor service in this device."
            txt_hint!!.visibility = View.GONE
        } else {
            // Cleared so the value area stays empty until the first reading arrives in
            // onSensorChanged.
            txtLightValue!!.text = ""
            txt_hint!!.visibility = View.VISIBLE
        }

        ll_success!!.setOnClickListener {
            it.startAnimation(pushanim)
            SuccessClick()
        }

        ll_failure!!.setOnClickListener {
            it.startAnimation(pushanim)
            FailClick()
        }
    }

    private fun FailClick() {
        // 0 marks the test failed; SuccessClick stores 1.
        saveprefrence!!.setLightSensorResult(this, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setLightSensorResult(this, 1)
        BackScreen()
    }

    private fun setUpActionBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "LightSensor Test"
        val iv_back: ImageView = findViewById(R.id.iv_back)

        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        iv_back.setOnClickListener {
            it.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onPause() {
        // Unregistering here stops readings while the screen is not in the foreground; onResume
        // registers the listener again.
        sensormanager!!.unregisterListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        test_lightsensor_activity = null
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (sensorEvent.sensor.type == Sensor.TYPE_LIGHT) {
            // values[0] of a light event is the illuminance in lux, so a reading of 123.5 shows as
            // "123.5 lx".
            val value = sensorEvent.values[0]
            txtLightValue!!.text = "" + value + " lx"
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        //Do nothing
    }

    override fun onResume() {
        super.onResume()
        // This registration pairs with unregisterListener in onPause, so each resume starts
        // readings again.
        sensormanager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        // This runs on every resume, so the banner reloads and a new interstitial manager replaces
        // the old one.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ll_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestLightSensorActivity, ll_ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestLightSensorActivity) {
            // Both ad callbacks finish the screen and differ only in the value written to
            // is_show_interstitial_ad.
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

    override fun onBackPressed() {
        // With an interstitial manager the ad is requested and its callbacks close the screen;
        // without one the screen closes directly.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@TestLightSensorActivity)
        else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    internal fun BackScreen() {
        // Result taps, both ad callbacks and a back press without a manager all pass through here,
        // so is_show_open_ad is set true before finish.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Holds the most recently created instance, assigned in SetView() and cleared in
         * onDestroy().
         */
        var test_lightsensor_activity: AppCompatActivity? = null
    }
}
