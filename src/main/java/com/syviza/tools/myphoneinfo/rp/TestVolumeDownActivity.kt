/*
 * Runs a manual check of the volume-down key. While the key is held, the image switches to its
 * active drawable and the device vibrates, and on release the image switches back. The user then
 * taps a success or failure row, which stores 1 or 0 through SavePreferenceClass and closes the
 * screen. Each resume shows a banner and builds a fresh interstitial manager. The back arrow goes
 * through onBackPressed, so either that manager's callbacks or BackScreen finish the activity.
 */
package com.syviza.tools.myphoneinfo.rp

import android.os.Bundle
import android.os.Vibrator
import android.view.KeyEvent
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

class TestVolumeDownActivity : AppCompatActivity() {

    var DisplayText : TextView? = null
    var ll_success : LinearLayout? = null
    var ll_failure : LinearLayout? = null
    var ImageVolumeDown : ImageView? = null

    var saveprefrence : SavePreferenceClass? = null

    var vibrator : Vibrator? = null

    /**
     * Rebuilt in every onResume, so onBackPressed always uses the manager from the latest resume.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var pushanim: Animation? = null
    var actionBar: ActionBar? = null
    var txt_actionTitle:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before SetView because the back arrow's click handler, set up there, plays this
        // animation.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }
    private fun SetView(){
        setContentView(R.layout.activity_test_volume_down)
        test_volume_down_activity=this@TestVolumeDownActivity
        setUpActionBar()

        saveprefrence = SavePreferenceClass(this)

        ll_failure = findViewById(R.id.ll_failure)
        ll_success = findViewById(R.id.ll_success)

        DisplayText = findViewById(R.id.txtDisplayText)
        ImageVolumeDown = findViewById(R.id.imgVolumeDownImage)

        // Shared by the key handlers and every exit path; vibration itself is guarded by
        // hasVibrator in onKeyDown.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Unlike the back arrow, these rows record a result and call finish directly, without
        // going through the interstitial manager.
        ll_success!!.setOnClickListener {
            SuccessClick()
        }

        ll_failure!!.setOnClickListener {
            FailClick()
        }
    }
    private fun setUpActionBar(){

        val mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle=findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Volume Down Button Test"
        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        // supportActionBar is read only after setSupportActionBar installs the toolbar, and the
        // display flags are set on that bar.
        setSupportActionBar(mToolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }
    private fun FailClick() {
        // Stores 0 as the failed outcome for the volume-down check; SuccessClick writes 1 through
        // the same setter.
        saveprefrence!!.setVolumeDownResult(this,0); finish()
    }
    private fun SuccessClick() {
        saveprefrence!!.setVolumeDownResult(this,1); finish()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only volume-down is intercepted; every other key falls through to the superclass call at
        // the end.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            ImageVolumeDown!!.setImageResource(R.drawable.ic_volume_down_image_active)

            if (vibrator!!.hasVibrator()) { // Vibrator availability checking
                // Buzzes for 400 ms. A held key sends repeated down events, and each one starts
                // the buzz again.
                vibrator!!.vibrate(400)
            }
            // Returning true marks the press as handled here, so the default volume-down handling
            // does not act on it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // Restores the idle drawable, so the image shows active only between press and
            // release.
            ImageVolumeDown!!.setImageResource(R.drawable.ic_volume_down_image)

            return true
        }
        return super.onKeyUp(keyCode, event)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration still running, then clears the static reference so it no longer
        // points at this destroyed instance.
        vibrator?.cancel()
        test_volume_down_activity = null
    }
    override fun onPause() {
        super.onPause()
        // Cancels any ongoing buzz when the screen leaves the foreground with the key still held.
        vibrator?.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner is requested again and interstitialAdManager is
        // replaced each time the screen returns.
        AdMobConsent()
    }
    private fun AdMobConsent()
    {
        LoadBannerAd()
        LoadInterstitialAd()
    }
    private fun LoadBannerAd()
    {
        val adContainer = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestVolumeDownActivity, adContainer)
    }
    private fun LoadInterstitialAd()
    {
        // Both callbacks close the screen. They differ only in the flag left on EUGeneralHelper:
        // false after a shown ad, true after a failed one.
        interstitialAdManager = object :
            MyInterstitialAdsManager(this@TestVolumeDownActivity) {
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
     * When a manager exists, the interstitial is shown and its success or failure callback runs
     * BackScreen, so the screen closes on either branch.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Applied on both branches, right after the ad request or after BackScreen has already
        // finished the activity.
        overridePendingTransition(0, 0)
    }
    private fun BackScreen() {
        vibrator?.cancel()
        // Set on every exit through this method, whether or not an interstitial was shown.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    companion object
    {
        // Holds the most recently created instance, assigned in SetView and cleared in onDestroy.
        var test_volume_down_activity: AppCompatActivity? = null
    }

}
