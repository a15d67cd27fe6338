/*
 * Reads the last battery state once, when the screen is created, and shows level, status, health,
 * power source, temperature, voltage and technology as text; nothing refreshes while the screen
 * stays open. onCreate loads the button animation and then SetView inflates the layout, sets up
 * the toolbar, binds the text views and fills them, so binding must come before getBatteryInfo.
 * Every onResume shows a banner and builds a fresh interstitial manager. Back, from the toolbar
 * button or the system, goes through that manager, and either of its callbacks finishes the screen
 * via BackScreen and sets EUGeneralHelper.is_show_interstitial_ad, false after a shown ad and true
 * otherwise.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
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

class BatteryInfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    /**
     * These are bound in SetView, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txtLevel: TextView
    lateinit var txtStatus: TextView
    lateinit var txtHealth: TextView
    lateinit var txtPowerSource: TextView
    lateinit var txtTemperature: TextView
    lateinit var txtVoltage: TextView
    lateinit var txtTechnology: TextView
    var txt_actionTitle: TextView? = null
    /**
     * This is loaded in onCreate before SetView, so it is already set when the back button's
     * listener is attached.
     */
    var pushanim: Animation? = null
    /**
     * This is null until the first onResume, and while it is null onBackPressed closes the screen
     * directly.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_battery_info)
        setUpActionBar()
        txtLevel = findViewById(R.id.battery_txt_level)
        txtStatus = findViewById(R.id.battery_txt_status)
        txtHealth = findViewById(R.id.battery_txt_health)
        txtPowerSource = findViewById(R.id.battery_txt_power_source)
        txtTemperature = findViewById(R.id.battery_txt_temperature)
        txtVoltage = findViewById(R.id.battery_txt_voltage)
        txtTechnology = findViewById(R.id.battery_txt_technology)
        getBatteryInfo()
    }

    private fun getBatteryInfo() {
        // The sticky broadcast holds the last battery state; no receiver is needed to read it.
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: Intent()
        // The -1 defaults mark a missing extra. With the empty Intent fallback every read takes
        // its default, so each row shows "-" or "Unknown".
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // The level is scaled to 100 with integer division: level 37 of scale 50 gives 3700 / 50 =
        // 74 %. A scale of 0 or a missing value shows "-", and the check avoids a division by
        // zero.
        txtLevel.text = if (level >= 0 && scale > 0) "" + (level * 100 / scale) + " %" else "-"
        txtStatus.text = when (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not Charging"
            else -> "Unknown"
        }
        txtHealth.text = when (battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Failure"
            BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
            else -> "Unknown"
        }
        // A plugged value of 0 means no charger and is shown as "Battery". The -1 default for a
        // missing extra is kept apart as "Unknown".
        txtPowerSource.text = when (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC Charger"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Wireless"
            0 -> "Battery"
            else -> "Unknown"
        }
        // Temperature comes in tenths of a degree, e.g. 305 is 30.5 °C.
        val temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        // Int.MIN_VALUE is the default so that a real negative reading still passes the check: -50
        // is shown as -5.0 °C, which a -1 default could not allow.
        txtTemperature.text = if (temperature != Int.MIN_VALUE) "" + (temperature / 10f) + " °C" else "-"
        val voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        // The raw integer is printed with mV. A reading of 0 still shows "0 mV"; only a missing
        // extra gives "-".
        txtVoltage.text = if (voltage >= 0) "$voltage mV" else "-"
        txtTechnology.text = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "-"
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        // The toolbar's built-in title is hidden below, and this TextView shows the screen name
        // instead.
        txt_actionTitle!!.text = "Battery Info"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The button plays the press animation and then runs the same back path as the system key,
        // so the interstitial logic covers both.
        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen requests the banner again and
        // replaces the interstitial manager.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_view_container = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@BatteryInfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        // A new anonymous manager replaces any earlier one. Both callbacks close the screen and
        // differ only in the flag value they leave.
        interstitialAdManager = object : MyInterstitialAdsManager(this@BatteryInfoActivity) {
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
        // When a manager exists, closing waits for one of its callbacks; without one, the screen
        // finishes at once and the flag is set to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@BatteryInfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * This raises the shared is_show_open_ad flag, then finishes with the enter and exit
     * animations turned off (0, 0).
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
