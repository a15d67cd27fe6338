/*
 * Plays a bundled audio clip as soon as the screen opens and lets the user report whether it was
 * heard. Tapping success or failure stores 1 or 0 through SavePreferenceClass, then closes the
 * screen through BackScreen. Playback is stopped in onPause and BackScreen, and stopped and
 * released in onDestroy. Each onResume shows a banner in ad_layout and builds a fresh interstitial
 * manager. Back, from the system key or the toolbar icon, shows that interstitial, and its success
 * or failure callback closes the screen and sets EUGeneralHelper.is_show_interstitial_ad.
 */
package com.syviza.tools.myphoneinfo.rp

import android.media.MediaPlayer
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

class TestLoudSpeakerActivity : AppCompatActivity() {

    companion object {
        /**
         * Assigned to the running instance in SetView so other code can reach this screen, and
         * cleared in onDestroy.
         */
        var test_loudspeaker_activity: AppCompatActivity? = null
    }
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var saveprefrence: SavePreferenceClass? = null

    var ll_failure: LinearLayout? = null
    var ll_success: LinearLayout? = null
    var DisplayText: TextView? = null
    var media: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_loudspeaker)
        test_loudspeaker_activity = this
        setUpActionBar()
        saveprefrence = SavePreferenceClass(this@TestLoudSpeakerActivity)
        ll_failure = findViewById<LinearLayout>(R.id.ll_failure)
        ll_success = findViewById<LinearLayout>(R.id.ll_success)
        DisplayText = findViewById<TextView>(R.id.txtDisplayText)
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly, and the sound begins before the user taps anything.
        media = MediaPlayer.create(
            this@TestLoudSpeakerActivity,
            R.raw.music1
        )
        media!!.start()
        // Both answer buttons play the push animation and then record a result; each path ends in
        // BackScreen, so the screen closes after a single answer.
        ll_success!!.setOnClickListener { view ->
            view.startAnimation(pushanim)
            SuccessClick()
        }
        ll_failure!!.setOnClickListener { view ->
            view.startAnimation(pushanim)
            FailClick()
        }
    }

    private fun FailClick() {
        // 0 marks the loudspeaker test as failed, while SuccessClick passes 1 for the same
        // setting.
        saveprefrence!!.setLoudSpeakerResult(this@TestLoudSpeakerActivity, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setLoudSpeakerResult(this@TestLoudSpeakerActivity, 1)
        BackScreen()
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.setText("LoudSpeaker Test")
        val ivBack = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The visible title is the toolbar_title text, so the action bar's own title and up arrow
        // are turned off.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // The toolbar back icon goes through onBackPressed, so it takes the same interstitial path
        // as the system back key.
        ivBack.setOnClickListener { view ->
            view.startAnimation(pushanim)
            onBackPressed()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        test_loudspeaker_activity = null
        // stop is accepted when onPause or BackScreen has already stopped the player; release then
        // frees it, and media is not used after this.
        if (media != null) {
            media!!.stop()
            media!!.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (media != null) {
            media!!.stop()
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
        AdNetworkClass.ShowBannerAd(this@TestLoudSpeakerActivity, layout)
    }

    private fun LoadInterstitialAd() {
        // A new anonymous subclass replaces the manager on each resume; both callbacks close the
        // screen and differ only in the flag they write: false after a shown ad, true after a
        // failure.
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestLoudSpeakerActivity) {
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
     * interstitialAdManager is reassigned on every onResume, so once the screen has resumed the ad
     * branch is taken, and its callbacks close the screen once the ad is done or has failed.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this@TestLoudSpeakerActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Zero for both animation resources means no transition animation plays when the screen
        // goes away.
        this@TestLoudSpeakerActivity.overridePendingTransition(0, 0)
    }

    /**
     * Internal so the callbacks in the anonymous interstitial subclass can call it; it stops
     * playback before finishing so the sound does not outlast the screen, and sets
     * EUGeneralHelper.is_show_open_ad first.
     */
    internal fun BackScreen() {
        if (media != null) {
            media!!.stop()
        }
        EUGeneralHelper.is_show_open_ad = true
        this@TestLoudSpeakerActivity.finish()
        this@TestLoudSpeakerActivity.overridePendingTransition(0, 0)
    }
}
