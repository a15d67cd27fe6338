/*
 * Shows a screen that lists 25 device features and whether the package manager reports each one,
 * writing one of two string resources into a matching text view. onCreate loads the button
 * animation and calls SetView. SetView inflates the layout, sets up the toolbar, looks up every
 * text view and then fills them all in one pass through getDeviceFeatures. Each onResume reloads
 * the banner ad and builds a new interstitial manager. Back presses go through that manager, whose
 * callbacks call BackScreen to finish the activity and set shared flags in EUGeneralHelper.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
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

class AvailableFeaturesActivity : AppCompatActivity() {

    /**
     * Stays null until LoadInterstitialAd runs from onResume, and each later resume replaces it
     * with a new instance. onBackPressed takes its direct-exit branch only while this is still
     * null.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    /**
     * Loaded in onCreate before SetView, so it is already set when the back button listener
     * created in setUpActionBar passes it to startAnimation.
     */
    var pushanim: Animation? = null

    /**
     * Assigned in SetView from the activity's packageManager. getDeviceFeatures reads the
     * packageManager property directly, not this field.
     */
    var mPackageManager: PackageManager? = null

    /**
     * Each of these 25 views is found by id in SetView and gets its text once in
     * getDeviceFeatures. findViewById returns null when an id is not in the inflated layout, and
     * the matching row then skips its write instead of throwing.
     */
    var tvWifi: TextView? = null
    var tvWifiDirect: TextView? = null
    var tvBluetooth: TextView? = null
    var tvBluetoothLE: TextView? = null
    var tvGPS: TextView? = null
    var tvCameraFlash: TextView? = null
    var tvCameraFront: TextView? = null
    var tvMicrophone: TextView? = null
    var tvNFC: TextView? = null
    var tvUSBHost: TextView? = null
    var tvUSBAccessory: TextView? = null
    var tvMultitouch: TextView? = null
    var tvAudioLowLatency: TextView? = null
    var tvAudioOutput: TextView? = null
    var tvProfessionalAudio: TextView? = null
    var tvConsumerIR: TextView? = null
    var tvGamepadSupport: TextView? = null
    var tvHIFISensor: TextView? = null
    var tvPrinting: TextView? = null
    var tvCDMA: TextView? = null
    var tvGSM: TextView? = null
    var tvFingerprint: TextView? = null
    var tvAppWidgets: TextView? = null
    var tvSIP: TextView? = null
    var tvSIPBasedVOIP: TextView? = null

    companion object {
        /**
         * A single field shared by every instance of this activity. It holds whichever instance
         * ran SetView most recently.
         */
        var available_features_activity: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be loaded before the user can tap the back icon, because the click listener reads
        // this field at click time.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null and no feature row gets text.
        setContentView(R.layout.activity_available_features)

        // Other code can reach the current screen through this static field. It is set again on
        // every SetView call and cleared in onDestroy.
        available_features_activity = this

        // setUpActionBar uses !! on the title view and on supportActionBar. The layout must
        // therefore contain toolbar_title, and the toolbar must be installed there before the
        // action bar is read.
        setUpActionBar()

        tvWifi = findViewById(R.id.features_txt_wifi)
        tvWifiDirect = findViewById(R.id.features_txt_wifi_direct)
        tvBluetooth = findViewById(R.id.features_txt_bluetooth)
        tvBluetoothLE = findViewById(R.id.features_txt_bluetooth_le)
        tvGPS = findViewById(R.id.features_txt_gps)
        tvCameraFlash = findViewById(R.id.features_txt_camera_flash)
        tvCameraFront = findViewById(R.id.features_txt_camera_front)
        tvMicrophone = findViewById(R.id.features_txt_microphone)
        tvNFC = findViewById(R.id.features_txt_nfc)
        tvUSBHost = findViewById(R.id.features_txt_usb_host)
        tvUSBAccessory = findViewById(R.id.features_txt_usb_accessory)
        tvMultitouch = findViewById(R.id.features_txt_multitouch)
        tvAudioLowLatency = findViewById(R.id.features_txt_audio_low_latency)
        tvAudioOutput = findViewById(R.id.features_txt_audio_output)
        tvProfessionalAudio = findViewById(R.id.features_txt_professional_audio)
        tvConsumerIR = findViewById(R.id.features_txt_consumer_ir)
        tvGamepadSupport = findViewById(R.id.features_txt_gamepad_support)
        tvHIFISensor = findViewById(R.id.features_txt_hifi_sensor)
        tvPrinting = findViewById(R.id.features_txt_printing)
        tvCDMA = findViewById(R.id.features_txt_cdma)
        tvGSM = findViewById(R.id.features_txt_gsm)
        tvFingerprint = findViewById(R.id.features_txt_fingerprint)
        tvAppWidgets = findViewById(R.id.features_txt_app_widgets)
        tvSIP = findViewById(R.id.features_txt_sip)
        tvSIPBasedVOIP = findViewById(R.id.features_txt_sip_based_voip)

        mPackageManager = packageManager

        // Features are read only once, when the view is built. onResume does not call this again.
        getDeviceFeatures()
    }

    /**
     * On API 23 and up, it reads the capabilities of the active network and returns true only if
     * they include the Wi-Fi transport. With no active network, getNetworkCapabilities returns
     * null and the result is false. Older versions compare the legacy NetworkInfo type with
     * TYPE_WIFI instead. The system service comes from the passed context, not from this activity.
     */
    fun isWiFiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork exists only from API 23 (M), so older devices fall back to the deprecated
        // activeNetworkInfo path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                }
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
        }
        return false
    }

    // Both branches test the active network for the cellular (mobile) transport.
    fun isCellular(): Boolean? {
        // The return type is nullable, but every path returns true or false. A missing network,
        // missing capabilities, or a missing NetworkInfo on older versions all give false.
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            return if (network != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            return if (activeNetwork != null) {
                activeNetwork.type == ConnectivityManager.TYPE_MOBILE
            } else {
                false
            }
        }
    }

    /**
     * Every row has the same shape: hasSystemFeature picks R.string.available or
     * R.string.not_supported for one view. hasSystemFeature reports features the device declares,
     * not whether they are switched on. For example, a phone with Wi-Fi turned off still shows
     * Wi-Fi as available. The result is a snapshot taken when SetView runs.
     */
    private fun getDeviceFeatures() {
        // Like the rows below, this row reports whether the device has Wi-Fi hardware.
        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_WIFI)!!) {
            if (tvWifi != null) tvWifi!!.text = resources.getString(R.string.available)
        } else {
            if (tvWifi != null) tvWifi!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)!!) {
            if (tvWifiDirect != null) tvWifiDirect!!.text = resources.getString(R.string.available)
        } else {
            if (tvWifiDirect != null) tvWifiDirect!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)!!) {
            if (tvBluetooth != null) tvBluetooth!!.text = resources.getString(R.string.available)
        } else {
            if (tvBluetooth != null) tvBluetooth!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)!!) {
            if (tvBluetoothLE != null) tvBluetoothLE!!.text = resources.getString(R.string.available)
        } else {
            if (tvBluetoothLE != null) tvBluetoothLE!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)!!) {
            if (tvGPS != null) tvGPS!!.text = resources.getString(R.string.available)
        } else {
            if (tvGPS != null) tvGPS!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)!!) {
            if (tvCameraFlash != null) tvCameraFlash!!.text = resources.getString(R.string.available)
        } else {
            if (tvCameraFlash != null) tvCameraFlash!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)!!) {
            if (tvCameraFront != null) tvCameraFront!!.text = resources.getString(R.string.available)
        } else {
            if (tvCameraFront != null) tvCameraFront!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)!!) {
            if (tvMicrophone != null) tvMicrophone!!.text = resources.getString(R.string.available)
        } else {
            if (tvMicrophone != null) tvMicrophone!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_NFC)!!) {
            if (tvNFC != null) tvNFC!!.text = resources.getString(R.string.available)
        } else {
            if (tvNFC != null) tvNFC!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_USB_HOST)!!) {
            if (tvUSBHost != null) tvUSBHost!!.text = resources.getString(R.string.available)
        } else {
            if (tvUSBHost != null) tvUSBHost!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)!!) {
            if (tvUSBAccessory != null) tvUSBAccessory!!.text =
                resources.getString(R.string.available)
        } else {
            if (tvUSBAccessory != null) tvUSBAccessory!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)!!) {
            if (tvMultitouch != null) tvMultitouch!!.text = resources.getString(R.string.available)
        } else {
            if (tvMultitouch != null) tvMultitouch!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)!!) {
            if (tvAudioLowLatency != null) tvAudioLowLatency!!.text =
                resources.getString(R.string.available)
        } else {
            if (tvAudioLowLatency != null) tvAudioLowLatency!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)!!) {
            if (tvAudioOutput != null) tvAudioOutput!!.text = resources.getString(R.string.available)
        } else {
            if (tvAudioOutput != null) tvAudioOutput!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)!!) {
            if (tvProfessionalAudio != null) tvProfessionalAudio!!.text =
                resources.getString(R.string.available)
        } else {
            if (tvProfessionalAudio != null) tvProfessionalAudio!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)!!) {
            if (tvConsumerIR != null) tvConsumerIR!!.text = resources.getString(R.string.available)
        } else {
            if (tvConsumerIR != null) tvConsumerIR!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_GAMEPAD)!!) {
            if (tvGamepadSupport != null) tvGamepadSupport!!.text =
                resources.getString(R.string.available)
        } else {
            if (tvGamepadSupport != null) tvGamepadSupport!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_HIFI_SENSORS)!!) {
            if (tvHIFISensor != null) tvHIFISensor!!.text = resources.getString(R.string.available)
        } else {
            if (tvHIFISensor != null) tvHIFISensor!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_PRINTING)!!) {
            if (tvPrinting != null) tvPrinting!!.text = resources.getString(R.string.available)
        } else {
            if (tvPrinting != null) tvPrinting!!.text = resources.getString(R.string.not_supported)
        }

        // CDMA and GSM are checked on their own. A device may declare both, one or neither, and
        // each row shows only its own answer.
        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)!!) {
            if (tvCDMA != null) tvCDMA!!.text = resources.getString(R.string.available)
        } else {
            if (tvCDMA != null) tvCDMA!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)!!) {
            if (tvGSM != null) tvGSM!!.text = resources.getString(R.string.available)
        } else {
            if (tvGSM != null) tvGSM!!.text = resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)!!) {
            if (tvFingerprint != null) tvFingerprint!!.text = resources.getString(R.string.available)
        } else {
            if (tvFingerprint != null) tvFingerprint!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)!!) {
            if (tvAppWidgets != null) tvAppWidgets!!.text = resources.getString(R.string.available)
        } else {
            if (tvAppWidgets != null) tvAppWidgets!!.text =
                resources.getString(R.string.not_supported)
        }

        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_SIP)!!) {
            if (tvSIP != null) tvSIP!!.text = resources.getString(R.string.available)
        } else {
            if (tvSIP != null) tvSIP!!.text = resources.getString(R.string.not_supported)
        }

        // Checked separately from plain SIP above, so the two rows can differ.
        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP)!!) {
            if (tvSIPBasedVOIP != null) tvSIPBasedVOIP!!.text =
                resources.getString(R.string.available)
        } else {
            if (tvSIPBasedVOIP != null) tvSIPBasedVOIP!!.text =
                resources.getString(R.string.not_supported)
        }
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        // Set from a literal string, unlike the feature rows, which read string resources.
        txt_actionTitle!!.text = "Available Features"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        // setSupportActionBar must run before supportActionBar is read. Otherwise actionBar is
        // null and the !! calls below throw.
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title is hidden, and the up arrow is off, so the toolbar_title text set
        // above is the visible title and iv_back is the on-screen way back.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // Plays the push animation on the tapped icon, then goes through onBackPressed. A tap on
        // the icon therefore takes the same interstitial path as the system back key.
        iv_back.setOnClickListener {
            it.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens. Each time, the banner is
        // requested again and a fresh interstitial manager replaces the old one.
        AdMobConsent()
    }

    /**
     * Loads the banner first and then builds the interstitial manager. This method runs no consent
     * check of its own.
     */
    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        // The RelativeLayout with id ad_layout is passed as the container that
        // AdNetworkClass.ShowBannerAd receives.
        AdNetworkClass.ShowBannerAd(this, ad_layout)
    }

    private fun LoadInterstitialAd() {
        // An anonymous subclass that captures this activity. Its two callbacks are the only way
        // the interstitial path reaches BackScreen.
        interstitialAdManager = object : MyInterstitialAdsManager(this) {
            // Either way this closes the screen through BackScreen; the shared flag is set to
            // false on success and to true on failure.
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
     * With a manager present, the ad is requested and its callbacks close the screen. Without a
     * manager, BackScreen runs first and the flag is set to true.
     */
    override fun onBackPressed() {
        // super.onBackPressed is never called, so the screen closes only when BackScreen runs:
        // either directly here or from one of the manager's callbacks.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            // Set after BackScreen has already called finish. The flag is still written, because
            // finish does not stop the current method.
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // This also turns off the exit animation on the back path.
        overridePendingTransition(0, 0)
    }

    /**
     * Sets is_show_open_ad to true before finishing, so the shared flag is already updated when
     * the next screen resumes. It is public and called from the anonymous interstitial manager.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Called right after finish, so this screen closes without a transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Cleared only if the field still points to this instance. If a newer instance has already
        // stored itself there, its reference survives this one's destruction.
        if (available_features_activity === this) available_features_activity = null
        super.onDestroy()
    }
}
