/*
 * Starts a continuous vibration when the screen opens and lets the user report whether it was
 * felt. Tapping success or failure stores 1 or 0 through SavePreferenceClass and closes the screen
 * through BackScreen. The vibrator is held in a field so onPause, onDestroy and BackScreen can
 * each cancel the repeating pattern. Each onResume shows a banner in ad_layout and builds a fresh
 * interstitial manager. Back, from the system key or the toolbar icon, shows that interstitial,
 * whose callbacks close the screen and set EUGeneralHelper.is_show_interstitial_ad.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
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

class TestVibrationActivity : AppCompatActivity() {

    companion object {
        var test_vibration_activity: AppCompatActivity? = null
    }
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var saveprefrence: SavePreferenceClass? = null
    var ll_success: LinearLayout? = null
    var ll_failure: LinearLayout? = null
    var DisplayText: TextView? = null
    var vibrator: Vibrator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_vibration)
        test_vibration_activity = this
        setUpActionBar()
        saveprefrence = SavePreferenceClass(this@TestVibrationActivity)
        ll_failure = findViewById<LinearLayout>(R.id.ll_failure)
        ll_success = findViewById<LinearLayout>(R.id.ll_success)
        DisplayText = findViewById<TextView>(R.id.txtDisplayText)
        // The system vibrator service drives the test; keeping it in a field lets the lifecycle
        // methods and BackScreen stop it later.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Repeats from index 0, so the device keeps vibrating until cancelled
        val mVibratePattern = longArrayOf(0L, 1000, 0)
        // Devices without a vibrator skip this and show only the buttons. The pattern reads off 0
        // ms, on 1000 ms, off 0 ms, and repeat index 0 jumps back to the start, so the motor runs
        // with no gap.
        if (Objects.requireNonNull<Vibrator>(vibrator).hasVibrator()) {
            // VibrationEffect.createWaveform exists from API 26 (O); older releases take the same
            // pattern and repeat index through the deprecated vibrate(long[], int).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator!!.vibrate(VibrationEffect.createWaveform(mVibratePattern, 0))
            } else {
                vibrator!!.vibrate(mVibratePattern, 0)
            }
        }
        // Each answer button plays the push animation, records its result and closes the screen,
        // so only one answer is stored per visit.
        ll_success!!.setOnClickListener { view ->
            view.startAnimation(pushanim)
            SuccessClick()
        }
        ll_failure!!.setOnClickListener { view ->
            view.startAnimation(pushanim)
            FailClick()
        }
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.setText("Vibration Test")
        val ivBack = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // The back icon calls onBackPressed, so it follows the same interstitial path as the
        // system back key.
        ivBack.setOnClickListener { view ->
            view.startAnimation(pushanim)
            onBackPressed()
        }
    }
    private fun FailClick() {
        // 0 records a failed vibration test, while SuccessClick stores 1 for the same setting.
        saveprefrence!!.setVibrationResult(this@TestVibrationActivity, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setVibrationResult(this@TestVibrationActivity, 1)
        BackScreen()
    }
    override fun onDestroy() {
        super.onDestroy()
        test_vibration_activity = null
        // cancel stops the repeating waveform; onPause and BackScreen call it too, so it can run
        // here when nothing is vibrating.
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }
    override fun onPause() {
        super.onPause()
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }
    override fun onResume() {
        super.onResume()
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestVibrationActivity, layout)
    }

    private fun LoadInterstitialAd() {
        // A new anonymous manager is built on each resume; both callbacks close the screen,
        // writing false to the interstitial flag after a shown ad and true after a failure.
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestVibrationActivity) {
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
     * Once onResume has run, the manager is set, so back shows the interstitial, and its callbacks
     * finish the activity either way.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this@TestVibrationActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Zero for both animation resources suppresses the transition animation as the screen
        // closes or the ad appears.
        this@TestVibrationActivity.overridePendingTransition(0, 0)
    }

    /**
     * Internal so the interstitial callbacks in the anonymous subclass can call it; it cancels
     * vibration before finishing so the motor stops with the screen, and sets
     * EUGeneralHelper.is_show_open_ad first.
     */
    internal fun BackScreen() {
        if (vibrator != null) {
            vibrator!!.cancel()
        }
        EUGeneralHelper.is_show_open_ad = true
        this@TestVibrationActivity.finish()
        this@TestVibrationActivity.overridePendingTransition(0, 0)
    }
}
