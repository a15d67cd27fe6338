/*
 * Runs a manual ear speaker check: on creation it plays a bundled audio clip on the voice call
 * stream, and the user taps success or failure to record the outcome. The result is saved through
 * SavePreferenceClass as 1 or 0, and then BackScreen stops playback and finishes the screen. Back
 * navigation goes through onBackPressed to the interstitial manager rebuilt in each onResume, and
 * that manager's callbacks also call BackScreen. The MediaPlayer is stopped on pause and when
 * leaving, and it is released only in onDestroy.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Context
import android.media.AudioManager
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

import java.util.Objects

class TestEarSpeakerActivity : AppCompatActivity() {

    var ll_failure: LinearLayout? = null
    var ll_success: LinearLayout? = null
    var DisplayText: TextView? = null

    var media: MediaPlayer? = null;

    var pushanim: Animation? = null;

    var saveprefrence: SavePreferenceClass? = null

    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    companion object {
        /**
         * Holds the most recently created instance; it is assigned in SetView and cleared in
         * onDestroy.
         */
        var test_earspeaker_activity: AppCompatActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush);
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_ear_speaker)
        test_earspeaker_activity = this

        setUpActionBar()
        saveprefrence = SavePreferenceClass(this);

        ll_failure = findViewById(R.id.ll_failure);
        ll_success = findViewById(R.id.ll_success);
        DisplayText = findViewById(R.id.txtDisplayText);


        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        Objects.requireNonNull(audioManager).mode =
            AudioManager.MODE_NORMAL;

        // Makes the hardware volume keys adjust the voice call stream, the same stream the player
        // is set to below.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
        media = MediaPlayer();

        // setAudioStreamType must come before prepare for the stream choice to apply. Any failure
        // in this block is only logged, and the buttons still work without sound.
        try {
            val afd = resources.openRawResourceFd(R.raw.music1)
            media!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            media!!.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            media!!.prepare();
            media!!.start();
        } catch (e: Exception) {
            e.printStackTrace();
        }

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
        // 0 records failure and SuccessClick stores 1, and both then stop the sound and close
        // through BackScreen.
        saveprefrence!!.setEarSpeakerResult(this, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setEarSpeakerResult(this, 1)
        BackScreen()
    }

    private fun setUpActionBar() {

        val toolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "EarSpeaker Test"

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

    override fun onDestroy() {
        super.onDestroy()
        test_earspeaker_activity = null
        // Release frees the player's native resources, and the player is not used after this
        // point.
        if (media != null) {
            media!!.stop()
            media!!.release()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is stopped on pause and is not started again in onResume, so the clip plays
        // only once per creation.
        if (media != null) {
            media!!.stop()
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume rebuilds the interstitial manager and replaces any earlier one.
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
            // Either callback closes the screen; the flag is cleared after a successful ad and set
            // after a failed one.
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
        // The manager is null only before the first onResume; otherwise closing the screen is left
        // to its callbacks.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0);
    }

    internal fun BackScreen() {
        // Stops the clip before finishing so it does not keep playing while the activity is torn
        // down.
        if (media != null) {
            media!!.stop()
        }

        EUGeneralHelper.is_show_open_ad = true

        finish()
        overridePendingTransition(0, 0)
    }


}
