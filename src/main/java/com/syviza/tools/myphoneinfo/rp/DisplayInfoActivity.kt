/*
 * Reads the default display's real metrics once, at creation, and fills six text views: pixel
 * resolution, density in dpi, density bucket, refresh rate, diagonal size in inches and per-axis
 * dpi. getRealMetrics reports the full display size rather than only the app window, and the
 * diagonal is derived from those pixel counts together with xdpi and ydpi. SetView must bind the
 * views before getDisplayInfo writes to them. On resume a banner is shown and the interstitial
 * manager is rebuilt, and back is routed through that manager to BackScreen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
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
import java.text.DecimalFormat
import kotlin.math.sqrt

class DisplayInfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    lateinit var txtResolution: TextView
    lateinit var txtDensity: TextView
    lateinit var txtDensityBucket: TextView
    lateinit var txtRefreshRate: TextView
    lateinit var txtPhysicalSize: TextView
    lateinit var txtXYDpi: TextView
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_display_info)
        setUpActionBar()
        txtResolution = findViewById(R.id.display_txt_resolution)
        txtDensity = findViewById(R.id.display_txt_density)
        txtDensityBucket = findViewById(R.id.display_txt_density_bucket)
        txtRefreshRate = findViewById(R.id.display_txt_refresh_rate)
        txtPhysicalSize = findViewById(R.id.display_txt_physical_size)
        txtXYDpi = findViewById(R.id.display_txt_xy_dpi)
        getDisplayInfo()
    }

    private fun getDisplayInfo() {
        val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        val dm = DisplayMetrics()
        display.getRealMetrics(dm)
        // "#.##" keeps at most two decimals and drops trailing zeros: 60.0 prints "60" and 59.94
        // prints "59.94".
        val format = DecimalFormat("#.##")
        txtResolution.text = "" + dm.widthPixels + " * " + dm.heightPixels + " Pixels"
        txtDensity.text = "" + dm.densityDpi + " dpi"
        // The first threshold that matches wins, so a value between buckets goes up to the next
        // one. For example, 420 dpi is above 320 (xhdpi) and not above 480, so it gives "xxhdpi".
        txtDensityBucket.text = when {
            dm.densityDpi <= DisplayMetrics.DENSITY_LOW -> "ldpi"
            dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            dm.densityDpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dm.densityDpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dm.densityDpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
        txtRefreshRate.text = format.format(display.refreshRate) + " Hz"
        // Diagonal in inches from the pixel counts and the physical pixels per inch of each axis.
        val width = dm.widthPixels / dm.xdpi
        val height = dm.heightPixels / dm.ydpi
        // Example: 1080 px at 400 xdpi is 2.7 in, and 2400 px at 400 ydpi is 6.0 in, so sqrt(7.29
        // + 36) = 6.5795, shown as "6.58 inches".
        txtPhysicalSize.text = format.format(sqrt(width * width + height * height)) + " inches"
        // The two axes can report different physical densities, so both are shown.
        txtXYDpi.text = format.format(dm.xdpi) + " * " + format.format(dm.ydpi) + " dpi"
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "Display Info"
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
     * Each resume requests the banner again and replaces the interstitial manager.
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
        AdNetworkClass.ShowBannerAd(this@DisplayInfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@DisplayInfoActivity) {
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
        // With a manager, finishing waits for its callback; otherwise the screen finishes
        // immediately and the flag is set to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@DisplayInfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * This raises is_show_open_ad, then finishes with no transition animation.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
