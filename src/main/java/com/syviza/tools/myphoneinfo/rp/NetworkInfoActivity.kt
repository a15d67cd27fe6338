/*
 * Shows a screen of the device's connection status, IP address, connection type, SSID, MAC address
 * and link speed, filled once when the screen is created. onCreate loads the button animation,
 * then SetView inflates the layout, sets up the toolbar and looks up every text view before
 * getNetworkInfo writes to them, so that lookup must come first. Each resume shows a banner and
 * builds a new interstitial manager. Back, from the toolbar icon or the system, shows that
 * interstitial, and its callbacks close the screen through BackScreen, which also sets flags on
 * EUGeneralHelper.
 */
package com.syviza.tools.myphoneinfo.rp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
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
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods

class NetworkInfoActivity : AppCompatActivity() {

    var tvConnectionStatus: TextView? = null
    var tvDataType: TextView? = null
    var tvNetworkType: TextView? = null
    var tvIpAddress: TextView? = null
    var tvMACAddress: TextView? = null
    var tvSSID: TextView? = null
    var tvLinkSpeed: TextView? = null
    var pushanim: Animation? = null
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var network_info_activity: Activity? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The animation is loaded before SetView so the back-icon listener wired in setUpActionBar
        // has an animation to start.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        SetView()
    }

    private fun SetView() {
        // Any exception while inflating or filling the views is printed and swallowed, so the
        // screen can stay partly filled instead of crashing.
        try {
            setContentView(R.layout.activity_network_info)

            network_info_activity = this
            setUpActionBar()

            tvConnectionStatus = findViewById<TextView>(R.id.network_info_txt_connection_status)
            tvDataType = findViewById<TextView>(R.id.network_info_txt_data_type)
            tvNetworkType = findViewById<TextView>(R.id.network_info_txt_network_type)
            tvIpAddress =  findViewById<TextView>(R.id.network_info_txt_ip_address)
            tvMACAddress = findViewById<TextView>(R.id.network_info_txt_mac_address)
            tvSSID =  findViewById<TextView>(R.id.network_info_txt_ssid)
            tvLinkSpeed = findViewById<TextView>(R.id.network_info_txt_link_speed)


            getNetworkInfo()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getNetworkInfo() {

        // Status and IP are decided apart from the connection type below, so a connected device
        // whose type matches neither string still shows its IP while its type reads unavailable.
        if (Methods.isNetworkConnected(this@NetworkInfoActivity)) {
            tvConnectionStatus!!.text = resources.getString(R.string.connect)
            tvIpAddress!!.text = Methods.getIPAddress(true)
        } else {
            tvConnectionStatus!!.text = resources.getString(R.string.disconnect)
            tvIpAddress!!.text =  resources.getString(R.string.unavailable)
        }


        // isWifiConnected returns a string compared against the localized wifi and network
        // resources and is called twice here. If it matches neither, SSID, MAC and link speed are
        // never set and keep the layout's own text.
        if (Methods.isWifiConnected(this@NetworkInfoActivity) == resources.getString(R.string.wifi)) {

            val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo

            tvDataType!!.text = resources.getString(R.string.wifi)
            tvNetworkType!!.text = resources.getString(R.string.wifi)
            tvSSID!!.text = wifiInfo.ssid
            // The MAC is read by interface name: wlan0 for Wi-Fi here, eth0 in the network branch.
            tvMACAddress!!.text = Methods.getMACAddress("wlan0")
            // linkSpeed is an Int in Mbps, so 72 shows as "72" followed by the mbps string.
            tvLinkSpeed!!.text = wifiInfo.linkSpeed.toString() + resources.getString(R.string.mbps)

        }else if (Methods.isWifiConnected(this@NetworkInfoActivity) == resources.getString(R.string.network)){
            tvDataType!!.text = resources.getString(R.string.network)
            tvNetworkType!!.text = resources.getString(R.string.network)
            tvSSID!!.text =  resources.getString(R.string.unavailable)
            tvMACAddress!!.text = Methods.getMACAddress("eth0")
            tvLinkSpeed!!.text = resources.getString(R.string.unavailable)

        }
        else{
            tvDataType!!.text = resources.getString(R.string.unavailable)
            tvNetworkType!!.text = resources.getString(R.string.unavailable)
        }

    }


    private fun setUpActionBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.setText("Network & IP Info")
        val ic_back: ImageView = findViewById(R.id.iv_back)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is hidden so the custom toolbar_title text is the only title shown.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The custom icon goes through onBackPressed, so it gets the same interstitial handling as
        // the system back key.
        ic_back.setOnClickListener(View.OnClickListener { v ->
            v.startAnimation(pushanim)
            this@NetworkInfoActivity.onBackPressed()
        })
    }

    override fun onResume() {
        super.onResume()
        // Ads are loaded on every resume, so coming back to this screen replaces
        // interstitialAdManager with a new instance.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    //-----------------Ad Handling----------------

    private fun LoadBannerAd() {
            val layout = findViewById<RelativeLayout?>(R.id.ad_layout)
            AdNetworkClass.ShowBannerAd(this@NetworkInfoActivity, layout)
    }

    private fun LoadInterstitialAd() {
            // Both callbacks close the screen and differ only in the flag they write: false after
            // success, true after failure.
            interstitialAdManager = object : MyInterstitialAdsManager(this@NetworkInfoActivity) {
                override fun onSuccessInterstitialAd() {
                    BackScreen()
                    EUGeneralHelper.is_show_interstitial_ad = false
                }

                // A failed ad closes the screen too.
                override fun onFailedInterstitialAd() {
                    BackScreen()
                    EUGeneralHelper.is_show_interstitial_ad = true
                }
            }
    }

    /**
     * This screen closes whether or not an interstitial is shown: the ad's callbacks, or the
     * branch without a manager, call BackScreen().
     */
    override fun onBackPressed() {
        // The manager is null until onResume has run LoadInterstitialAd. In that case the screen
        // closes at once and sets the flag as a failed ad would.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this@NetworkInfoActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // The transition is turned off here as well as in BackScreen, so neither path that closes
        // the screen animates.
        overridePendingTransition(0,0)
    }

    @SuppressLint("WrongConstant")
    internal fun BackScreen() {
        // is_show_open_ad is set to true every time this screen closes, whichever path leads here.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0,0)
    }
}
