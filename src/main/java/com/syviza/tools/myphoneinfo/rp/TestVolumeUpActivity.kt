/*
 * Runs a manual check of the volume-up key. Pressing the key swaps in the active image and
 * vibrates, and releasing it restores the idle image. The user confirms with a success or failure
 * row, which plays the push animation, saves 1 or 0 via SavePreferenceClass and finishes. On each
 * resume a banner is requested and a new interstitial manager is created. Back presses from the
 * toolbar arrow or the system go through onBackPressed, and that manager's callbacks or BackScreen
 * then finish the activity. A companion field holds the live instance.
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

class TestVolumeUpActivity : AppCompatActivity() {

    var DisplayText : TextView? = null
    var ll_success : LinearLayout? = null
    var ll_failure : LinearLayout? = null
    var ImageVolumeUp : ImageView? = null

    var saveprefrence : SavePreferenceClass? = null

    var vibrator : Vibrator? = null

    /**
     * Replaced on every onResume; onBackPressed falls back to BackScreen only while it is still
     * null.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var pushanim: Animation? = null
    var actionBar: ActionBar? = null

    var txt_actionTitle:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be loaded before SetView, because the row and back-arrow click handlers created
        // there start this animation.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }
    private fun SetView(){
        setContentView(R.layout.activity_test_volume_up)
        // Published before the views are looked up, and cleared again in onDestroy.
        test_volume_up_activity=this@TestVolumeUpActivity
        setUpActionBar()

        saveprefrence = SavePreferenceClass(this)

        ll_failure = findViewById(R.id.ll_failure)
        ll_success = findViewById(R.id.ll_success)

        DisplayText = findViewById(R.id.txtDisplayText)
        ImageVolumeUp = findViewById(R.id.imgVolumeUpImage)

        // Used by both key handlers and cancelled on pause, destroy and BackScreen.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        ll_success!!.setOnClickListener {
            // The tapped row starts its push animation just before the result is stored and the
            // activity finishes.
            it.startAnimation(pushanim)
            SuccessClick()
        }

        ll_failure!!.setOnClickListener {
            it.startAnimation(pushanim)
            FailClick()
        }
    }
    private fun setUpActionBar() {

        val mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle=findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Volume Up Button Test"
        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(mToolbar)
        // Read only after setSupportActionBar has installed the toolbar; the flags below hide the
        // built-in title in favour of txt_actionTitle.
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            // Goes through onBackPressed, so the arrow gets the same interstitial-then-close
            // handling as the system back key.
            onBackPressed()
        }
    }
    private fun FailClick() {
        // 0 marks the volume-up test as failed; SuccessClick writes 1 for the same setting.
        saveprefrence!!.setVolumeUpResult(this,0); finish()
    }
    private fun SuccessClick() {
        saveprefrence!!.setVolumeUpResult(this,1); finish()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only volume-up is handled here; any other key reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {

            ImageVolumeUp!!.setImageResource(R.drawable.ic_volume_up_image_active)

            if (vibrator!!.hasVibrator()) { // Vibrator availability checking
                // 400 ms vibration. A held key repeats down events, and each repeat restarts it.
                vibrator!!.vibrate(400)
            }

            // Consuming the event keeps the default volume-up handling from acting on this press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Swaps back to the idle drawable when the key is released.
            ImageVolumeUp!!.setImageResource(R.drawable.ic_volume_up_image)

            return true
        }
        return super.onKeyUp(keyCode, event)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Drops the static reference to this instance before cancelling any remaining vibration.
        test_volume_up_activity = null
        vibrator?.cancel()
    }
    override fun onPause() {
        super.onPause()
        // Stops vibration if the screen is left while the key is still down.
        vibrator?.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Called on every resume, so ads are requested again after each return to the screen.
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
        AdNetworkClass.ShowBannerAd(this@TestVolumeUpActivity, adContainer)
    }
    private fun LoadInterstitialAd()
    {
        // Each callback finishes the screen through BackScreen, then sets the shared interstitial
        // flag: false after success, true after failure.
        interstitialAdManager = object :
            MyInterstitialAdsManager(this@TestVolumeUpActivity) {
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
     * With a manager, the interstitial is requested and BackScreen runs from its success or
     * failure callback, closing the screen.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Runs whichever branch was taken, after the ad request or after BackScreen has finished
        // the activity.
        overridePendingTransition(0, 0)
    }
    private fun BackScreen() {
        vibrator?.cancel()
        // Set on every exit that passes through this method.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    companion object
    {
        // Set to the latest instance in SetView and cleared in onDestroy.
        var test_volume_up_activity: AppCompatActivity? = null
    }
}
