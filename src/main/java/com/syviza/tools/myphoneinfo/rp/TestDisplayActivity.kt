/*
 * Shows a display-test screen that launches a full-screen color sequence and then records the
 * user's pass or fail verdict. Tapping Next starts the full-screen activity and swaps the Next
 * panel for the verdict panel, so the answer is given after the user returns. Success stores 1 and
 * Fail stores 0 through SavePreferenceClass, and Fail also writes 0 under "display_test_status" in
 * FastSave; both then close the screen. On each resume a banner is loaded and a new interstitial
 * manager replaces the old one, and back presses go through that manager, whose callbacks close
 * the activity.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.appizona.yehiahd.fastsave.FastSave
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass

class TestDisplayActivity : AppCompatActivity() {

    var ButtonNext: Button? = null
    var ButtonFail: LinearLayout? = null
    var ButtonSuccess: LinearLayout? = null
    var DisplayText: TextView? = null
    var ll_next: LinearLayout? = null
    var ll_screen: LinearLayout? = null
    var pushanim: Animation? = null

    // TOOL BAR
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var saveprefrence: SavePreferenceClass? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The push animation is loaded before SetView because the back-arrow listener registered
        // there plays it.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_display)
        // The static reference is set here and cleared in onDestroy, so it is non-null only while
        // this screen exists.
        test_display_activity = this
        setUpActionBar()
        // Created before the listeners are attached, because the verdict click handlers
        // dereference it with !!.
        saveprefrence= SavePreferenceClass(this)
        ButtonNext = findViewById(R.id.btnNext)
        ButtonFail = findViewById(R.id.ll_failure)
        ButtonSuccess = findViewById(R.id.ll_success)
        DisplayText = findViewById(R.id.txtDisplayText)
        ll_next = findViewById(R.id.ll_next)
        ll_screen = findViewById(R.id.ll_screen)

        ButtonNext!!.setOnClickListener { NextButtonClick() }
        ButtonSuccess!!.setOnClickListener { SuccessClick() }
        ButtonFail!!.setOnClickListener { FailClick() }
    }

    private fun FailClick() {
        saveprefrence!!.setDisplayResult(this,0)
        FastSave.getInstance().saveInt("display_test_status",0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setDisplayResult(this,1)
        BackScreen()
    }

    private fun NextButtonClick() {
        startActivity(Intent(this, TestDisplayFullActivity::class.java))
        // The panels are swapped right after startActivity, so when the full-screen test finishes
        // the user sees the verdict panel instead of Next again.
        ll_next!!.visibility = View.GONE
        ll_screen!!.visibility = View.VISIBLE
    }

    private fun setUpActionBar() {
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Display Test"
        val iv_back: ImageView = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is hidden because the custom toolbar_title TextView shows the text
        // instead.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // The custom back image calls onBackPressed, so it takes the same interstitial path as the
        // system back button.
        iv_back.setOnClickListener{
            it.startAnimation(pushanim)
            onBackPressed()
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
        val ll_container = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this, ll_container)
    }

    private fun LoadInterstitialAd() {
        // Both callbacks close the screen and differ only in the flag written afterwards: false
        // after a shown ad, true after a failed one.
        interstitialAdManager = object : MyInterstitialAdsManager(this) {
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
     * The manager is normally set by onResume, so the ad branch is the usual path; its callbacks
     * close the screen.
     */
    override fun onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Sets the open-ad flag before finishing, and the zero transition suppresses the default exit
     * animation.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        test_display_activity = null
    }

    companion object {
        var test_display_activity: AppCompatActivity? = null
    }
}
