/*
 * Shows this app's label and version name and opens PrivacyPolicyActivity when the privacy text is
 * tapped. SetView binds the three views and fills them once, after the layout and toolbar are set
 * up. Every onResume shows a banner and rebuilds the interstitial manager. Back, from the toolbar
 * or the system, goes through that manager, and either callback finishes the screen via BackScreen
 * and records the outcome in EUGeneralHelper.is_show_interstitial_ad.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager

class InfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    lateinit var txtAppName: TextView
    lateinit var txtVersion: TextView
    lateinit var txtPrivacyPolicy: TextView
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_info)
        setUpActionBar()
        txtAppName = findViewById(R.id.info_txt_app_name)
        txtVersion = findViewById(R.id.info_txt_version)
        txtPrivacyPolicy = findViewById(R.id.info_txt_privacy_policy)

        // The label and version come from this app's own package, read once and not refreshed.
        txtAppName.text = packageManager.getApplicationLabel(applicationInfo)
        txtVersion.text = "" + packageManager.getPackageInfo(packageName, 0).versionName
        // The tap plays the press animation and starts the policy screen on top of this one, which
        // stays in the back stack.
        txtPrivacyPolicy.setOnClickListener {
            txtPrivacyPolicy.startAnimation(pushanim)
            PrivacyPolicyScreen()
        }
    }

    private fun PrivacyPolicyScreen() {
        startActivity(Intent(this@InfoActivity, PrivacyPolicyActivity::class.java))
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "App Info"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }

    /**
     * This runs on each resume, so returning from the policy screen also requests the banner again
     * and replaces the interstitial manager.
     */
    override fun onResume() {
        super.onResume()
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_view_container = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@InfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        // Both callbacks finish the screen. A shown ad leaves is_show_interstitial_ad false, and a
        // failure leaves it true.
        interstitialAdManager = object : MyInterstitialAdsManager(this@InfoActivity) {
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
        // With no manager yet, the screen finishes at once and the flag is set to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@InfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * This raises is_show_open_ad, then finishes with both transitions turned off.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
