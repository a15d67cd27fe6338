/*
 * Shows device facts taken from Build fields, the secure Android ID setting and the default
 * display's metrics, and wraps the screen with banner and interstitial ads. onCreate loads the
 * button animation, then SetView inflates the layout, sets up the toolbar, binds the text views
 * and fills them in one pass. Each onResume loads the banner again and builds a new interstitial
 * manager, whose callbacks decide how the screen closes. Both the toolbar back icon and system
 * back go through onBackPressed, so they share the ad step and BackScreen's flag update.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.provider.Settings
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

class DeviceInfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    lateinit var txtBrand: TextView
    lateinit var txtModel: TextView
    lateinit var txtManufacturer: TextView
    lateinit var txtModelNumber: TextView
    lateinit var txtBoard: TextView
    lateinit var txtHardware: TextView
    lateinit var txtSerialNo: TextView
    lateinit var txtAndroidId: TextView
    lateinit var txtScreenResolution: TextView
    lateinit var txtBootLoader: TextView
    lateinit var txtUser: TextView
    lateinit var txtHost: TextView
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null
    var device_info_activity: Activity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before SetView so the animation is ready when the back icon's click listener,
        // attached during SetView, runs.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_device_info)
        device_info_activity = this@DeviceInfoActivity

        setUpActionBar()
        txtBrand = findViewById(R.id.device_txt_brand_name)
        txtModel = findViewById(R.id.device_txt_model_number)
        txtManufacturer = findViewById(R.id.device_txt_manufacturer)
        txtModelNumber = findViewById(R.id.device_txt_model)
        txtBoard = findViewById(R.id.device_txt_board)
        txtHardware = findViewById(R.id.device_txt_hardware)
        txtSerialNo = findViewById(R.id.device_txt_serial_no)
        txtAndroidId = findViewById(R.id.device_txt_android_id)
        txtScreenResolution = findViewById(R.id.device_txt_screen_resolution)
        txtBootLoader = findViewById(R.id.device_txt_boot_loader)
        txtUser = findViewById(R.id.device_txt_user)
        txtHost = findViewById(R.id.device_txt_host)
        // Must come after every findViewById above, because reading a lateinit view before it is
        // assigned throws UninitializedPropertyAccessException.
        getDeviceInfo()
    }


    private fun getDeviceInfo() {
        // The "" + prefix turns the value into a string, and in Kotlin a null value becomes the
        // text "null".
        txtBrand.setText("" + Build.BRAND)
        txtModel.setText("" + Build.MODEL)
        txtManufacturer.setText("" + Build.MANUFACTURER)
        txtModelNumber.setText("" + Build.MODEL)
        txtBoard.setText("" + Build.BOARD)
        txtHardware.setText("" + Build.HARDWARE)
        txtSerialNo.setText("" + Build.SERIAL)

        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        txtAndroidId.setText("" + android_id)

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        display.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // For example, a display with metrics of 1080 wide and 2340 high gives the text "1080 *
        // 2340 Pixels".
        txtScreenResolution.setText(width.toString() + " * " + height + " Pixels" )

        txtBootLoader.setText(Build.BOOTLOADER)
        txtHost.setText(Build.HOST)
        txtUser.setText(Build.USER)
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.setText("Device Info")
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        // setSupportActionBar must run before supportActionBar is read, or the read returns null
        // and the !! calls below throw.
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is hidden so that only the custom toolbar_title text appears.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The icon plays the push animation and then goes through onBackPressed, so it gets the
        // same ad handling as system back.
        iv_back.setOnClickListener{
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen asks for another banner and replaces
        // the interstitial manager.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_view_container = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@DeviceInfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        // Until the first onResume this field is still null, so onBackPressed finishes at once.
        // Both callbacks close the screen: success clears is_show_interstitial_ad, and failure
        // sets it to true.
        interstitialAdManager = object : MyInterstitialAdsManager(this@DeviceInfoActivity) {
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
        // A non-null manager is asked to show its ad, and its callbacks close the screen; without
        // one, the screen finishes at once and the interstitial flag is set to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@DeviceInfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Zero resource ids for both animations turn off the activity transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Sets is_show_open_ad to true before finishing, then turns off the closing transition.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
