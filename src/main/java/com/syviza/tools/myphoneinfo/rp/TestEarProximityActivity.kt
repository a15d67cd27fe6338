/*
 * Runs a manual proximity sensor check. While the screen is resumed it listens to the default
 * proximity sensor and switches the shown image between a plain picture and a detected picture.
 * The user then taps a success or failure button to record the outcome, which is saved through
 * SavePreferenceClass as 1 or 0 before BackScreen closes the screen. Back navigation, from the
 * toolbar button or the system back key, goes through onBackPressed to the interstitial manager
 * built in onResume, and that manager's callbacks also call BackScreen. Sensor listening is
 * registered in onResume and removed in onPause, so the two calls must stay paired.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Context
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

class TestEarProximityActivity : AppCompatActivity(), SensorEventListener {

    var ll_failure: LinearLayout? = null
    var ll_success: LinearLayout? = null
    var DisplayText: TextView? = null
    var sensormanager: SensorManager? = null
    var sensor: Sensor? = null
    var pushanim: Animation? = null;
    var imgEarProximityImage: ImageView? = null;

    var saveprefrence: SavePreferenceClass? = null

    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    companion object {
        /**
         * Holds the most recently created instance; assigned in SetView and cleared in onDestroy.
         */
        var test_earproximity_activity: AppCompatActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every button reuses this one push animation, so it must be loaded before SetView
        // attaches the click listeners that start it.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush);
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_ear_proximity)
        test_earproximity_activity = this

        setUpActionBar()
        saveprefrence = SavePreferenceClass(this);

        ll_failure = findViewById(R.id.ll_failure);
        ll_success = findViewById(R.id.ll_success);
        DisplayText = findViewById(R.id.txtDisplayText);

        imgEarProximityImage = findViewById(R.id.imgEarProximityImage);

        sensormanager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor gives null when the device has no proximity sensor, and that null is
        // still passed to registerListener in onResume.
        sensor = Objects.requireNonNull(sensormanager)!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)


        ll_success!!.setOnClickListener {
            it.startAnimation(pushanim);

            SuccessClick()
        }

        ll_failure!!.setOnClickListener {
            it.startAnimation(pushanim);

            FailClick()
        }
    }

    private fun FailClick() {
        // 0 records a failed test and SuccessClick stores 1 under the same result before both
        // close the screen.
        saveprefrence!!.setEarproximityResult(this, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setEarproximityResult(this, 1)

        BackScreen()
    }

    private fun setUpActionBar() {

        val toolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "EarProximity Test"

        val btn_back = findViewById<View>(R.id.iv_back) as ImageView

        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        btn_back.setOnClickListener {
            it.startAnimation(pushanim);
            onBackPressed()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so no readings arrive while
        // the screen is paused.
        sensormanager!!.unregisterListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        test_earproximity_activity = null
    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        val eventSensor = sensorEvent!!.sensor
        if (eventSensor!!.type == Sensor.TYPE_PROXIMITY) {
            // values[0] holds the distance reading: for example, 0 shows the detected image, while
            // 5 or -5 falls outside the band and shows the plain image.
            val distance = sensorEvent.values
            // Readings within -4..4 count as an object near the sensor
            if ((distance[0] < -4 || distance[0] > 4)) {
                imgEarProximityImage!!.setImageResource(
                    R.drawable.ic_earproximity_image
                )
            } else {
                imgEarProximityImage!!.setImageResource(
                    R.drawable.ic_earproximity_image_detected
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        sensormanager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)

        // This runs on every resume, so a fresh interstitial manager replaces the previous one
        // each time the screen comes back.
        AdMobConsent()
    }


    private fun AdMobConsent() {
        LoadBannerAd()

        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_layout: RelativeLayout = findViewById(R.id.ad_layout)

        AdNetworkClass.ShowBannerAd(this, ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this) {
            override fun onSuccessInterstitialAd() {
                // Both callbacks close the screen and differ only in the flag, which is cleared
                // after a successful ad and set after a failed one.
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
        // The manager is null only before the first onResume; once it is set, closing the screen
        // is left to its callbacks.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0);
    }

    internal fun BackScreen() {
        // Sets the shared open-ad flag before finishing, and overridePendingTransition(0, 0)
        // removes the exit animation.
        EUGeneralHelper.is_show_open_ad = true

        finish()
        overridePendingTransition(0, 0)
    }


}
