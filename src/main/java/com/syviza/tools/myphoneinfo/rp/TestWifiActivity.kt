/*
 * Runs a Wi-Fi check screen. It shows a start message, registers a receiver for Wi-Fi state
 * broadcasts, and one second later either opens the system internet-connectivity panel (Android 10
 * and up) or switches Wi-Fi to the opposite state and back. The nested receiver writes pass or
 * fail straight into views kept in companion fields and stores 1 or 0 through SavePreferenceClass,
 * so those fields must be set in SetView before any broadcast arrives. Every way out of the screen
 * goes through onBackPressed, which closes through the interstitial ad manager when one exists.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass

class TestWifiActivity : AppCompatActivity() {
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null
    /**
     * Bound to the looper of the thread that builds the activity, normally the main thread, so the
     * delayed toggles and view updates run there; construction requires that thread to have a
     * looper.
     */
    val mHandler = Handler(Looper.myLooper()!!)
    val wifireceiver: BroadcastReceiver = WifiReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before SetView runs, so the back icon's click listener already has an animation
        // to start.
        pushanim = AnimationUtils.loadAnimation(this@TestWifiActivity, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_wifi)

        test_wifi_activity = this@TestWifiActivity

        setUpActionBar()

        //-----------Test Activity---------
        DoneButton = findViewById<View>(R.id.btnDone) as Button
        // These views go into companion fields rather than instance fields because WifiReceiver is
        // a nested class with no reference to the activity and reads them from there.
        ImageWifi = findViewById<View>(R.id.imgWifiImage) as ImageView
        WifiStatus = findViewById<View>(R.id.txtWifiStatus) as TextView
        WifiStatus1 = findViewById<View>(R.id.txtWifiStatus1) as TextView
        ImageWifi?.setImageResource(R.drawable.ic_wifi_image)
        // Stays hidden until the receiver reports an enabling or disabling state.
        DoneButton?.visibility = View.GONE
        WifiStatus?.setText(R.string.wifi_test_start)

        // From Android 13 (TIRAMISU), registerReceiver takes an explicit export flag, so the call
        // is split by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(
                wifireceiver,
                IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION),
                Context.RECEIVER_EXPORTED
            )
        else
            registerReceiver(
                wifireceiver,
                IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
            )

        wManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

        // Posted 1000 ms after the receiver is registered, so the state change it causes is
        // broadcast to a receiver that is already listening.
        mHandler.postDelayed({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 (Q), this branch does not toggle Wi-Fi itself; the panel lets
                // the user switch it, and the receiver reacts to whatever state change follows.
                val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                startActivityForResult(panelIntent, 0)
            } else {
                // Toggle Wi-Fi twice so the receiver sees a state change
                if (wManager?.isWifiEnabled == true)
                    // Example: with Wi-Fi on, this call disables it (a DISABLING broadcast), and
                    // the posted call below turns it back on.
                    wManager!!.setWifiEnabled(false)
                else
                    wManager!!.setWifiEnabled(true)

                // The second toggle is posted 2000 ms later, so the first takes effect before it
                // restores the original Wi-Fi state, and the main thread stays free meanwhile.
                mHandler.postDelayed({
                    // The state is read again at run time, so the toggle undoes the first one.
                    if (wManager?.isWifiEnabled == true)
                        wManager!!.setWifiEnabled(false)
                    else
                        wManager!!.setWifiEnabled(true)
                }, 2000)
            }
        },1000)

        // Done goes through onBackPressed, so it closes the screen the same way as the back icon.
        DoneButton?.setOnClickListener { v: View? ->
            onBackPressed()
        }
    }

    /**
     * The panel's result is not examined; only the broadcast decides the outcome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        // The title is shown in a custom TextView; the toolbar's built-in title is turned off
        // below.
        txt_actionTitle!!.text = "Wifi Test"
        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        iv_back.setOnClickListener { view ->
            view.startAnimation(
                pushanim
            )
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering pairs with the registration in SetView. Clearing the handler drops any
        // toggle not yet run when the activity closes.
        try {
            if (wifireceiver != null) unregisterReceiver(wifireceiver)
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen reloads the banner and replaces
        // interstitialAdManager with a new instance.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_layout: RelativeLayout = findViewById(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestWifiActivity, ad_layout)
    }

    private fun LoadInterstitialAd() {

        // Both callbacks close the screen; they differ only in the flag value, false after a shown
        // ad and true after a failed one.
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
     * With an ad manager present, closing goes through onSuccessInterstitialAd or
     * onFailedInterstitialAd.
     */
    override fun onBackPressed() {
        // Because onResume creates the manager, this is normally non-null once the screen is
        // visible; the else path closes directly.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    fun BackScreen() {
        // The flag is set before finish() so it is already true when the screen closes.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {

        /**
         * Static fields shared between the activity and the receiver; each SetView call overwrites
         * them with the current views.
         */
        var DoneButton: Button? = null
        var ImageWifi: ImageView? = null
        var WifiStatus: TextView? = null
        var WifiStatus1: TextView? = null
        var wManager: WifiManager? = null
        var test_wifi_activity:AppCompatActivity?= null
    }

    class WifiReceiver : BroadcastReceiver() {
        var saveprefrence: SavePreferenceClass? = null
        override fun onReceive(context: Context, intent: Intent) {
            saveprefrence = SavePreferenceClass(context)
            // A broadcast without the state extra defaults to WIFI_STATE_UNKNOWN and so lands in
            // the fail branch.
            val wifistatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
            when (wifistatus) {
                // Enabling and disabling both count as a pass, since either shows the radio
                // responding. ENABLED and DISABLED match no branch and leave the screen unchanged.
                WifiManager.WIFI_STATE_ENABLING -> {
                    ImageWifi!!.setImageResource(R.drawable.ic_wifi_passed)
                    DoneButton!!.visibility = View.VISIBLE
                    WifiStatus!!.setText(R.string.test_passed)
                    WifiStatus1!!.setText(R.string.wifi_connected)
                    // Copies the main status colours, which replaces the red set by an earlier
                    // fail.
                    WifiStatus1!!.setTextColor(WifiStatus!!.textColors)
                    saveprefrence!!.setWifiResult(context, 1)
                }
                WifiManager.WIFI_STATE_DISABLING -> {
                    ImageWifi!!.setImageResource(R.drawable.ic_wifi_passed)
                    DoneButton!!.visibility = View.VISIBLE
                    WifiStatus!!.setText(R.string.test_passed)
                    WifiStatus1!!.setText(R.string.wifi_connected)
                    WifiStatus1!!.setTextColor(WifiStatus!!.textColors)
                    saveprefrence!!.setWifiResult(context, 1)
                }
                // An unknown state is a fail: the Done button is hidden again and 0 is stored.
                WifiManager.WIFI_STATE_UNKNOWN -> {
                    ImageWifi!!.setImageResource(R.drawable.ic_wifi_failed)
                    DoneButton!!.visibility = View.GONE
                    WifiStatus!!.setText(R.string.test_failed)
                    WifiStatus1!!.setText(R.string.wifi_notconnected)
                    // The red color set here is reset to the status colour on a later pass.
                    WifiStatus1!!.setTextColor(ContextCompat.getColor(context, R.color.Red))
                    saveprefrence!!.setWifiResult(context, 0)
                }
            }
        }
    }
}
