/*
 * Runs a flashlight check screen: it turns the torch on when the screen opens, and the user then
 * records whether the light worked. On API 21 and above this goes through CameraManager torch mode
 * on the first camera id. Below API 21 it uses the legacy Camera with FLASH_MODE_TORCH. Success
 * and failure taps store 1 or 0 through SavePreferenceClass and close the screen via BackScreen.
 * onResume loads a banner and builds an interstitial manager whose callbacks also close the
 * screen, and onDestroy switches the torch off and releases the legacy camera.
 */
package com.syviza.tools.myphoneinfo.rp

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass

class TestFlashActivity : AppCompatActivity() {

    var interstitialAdManager: MyInterstitialAdsManager? = null
    var actionBar: ActionBar? = null
    var pushanim: Animation? = null
    var txt_actionTitle: TextView? = null
    var saveprefrence: SavePreferenceClass? = null
    var ll_failure: LinearLayout? = null
    var ll_success: LinearLayout? = null
    var DisplayText: TextView? = null
    var mCameraManager: CameraManager? = null
    /**
     * Id of the first entry in cameraIdList, set only on API 21 and above; onDestroy uses a
     * non-null value to decide whether to switch the torch off.
     */
    var mCameraId: String? = null
    /**
     * Legacy camera opened only below API 21; it stays null on newer devices, so the release call
     * in onDestroy does nothing there.
     */
    var mCamera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this@TestFlashActivity, R.anim.buttonpush)
        SetView()
    }

    @SuppressLint("SetTextI18n")
    private fun SetView() {
        setContentView(R.layout.activity_test_flashlight)
        // Published through the companion field so other code can reach the live screen; onDestroy
        // sets it back to null.
        test_flash_activity = this

        setUpActionBar()

        saveprefrence = SavePreferenceClass(this@TestFlashActivity)

        ll_failure = findViewById(R.id.ll_failure)
        ll_success = findViewById(R.id.ll_success)
        DisplayText = findViewById(R.id.txtDisplayText)

        // The toast only informs the user; the setup below still runs either way.
        if (!applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this@TestFlashActivity, "Flash not available in this device...", Toast.LENGTH_SHORT).show()
        }

        // Build.VERSION.SDK compatibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
            try {
                // The first id is taken, so a list of "0" and "1" picks "0", and the torch is
                // switched on as soon as the screen opens.
                if (mCameraManager!!.cameraIdList != null && mCameraManager!!.cameraIdList.size > 0) {
                    mCameraId = mCameraManager!!.cameraIdList[0]
                    switchFlashLight(true)
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        } else {
            // Below API 21 the legacy Camera API is used. Camera.open() returns null when there is
            // no back-facing camera, which both checks below guard against. onDestroy releases it.
            val hardware_camera = Camera.open()
            mCamera = hardware_camera
            if (hardware_camera != null) {
                val param: Camera.Parameters = hardware_camera.getParameters()
                hardware_camera.setParameters(param)
            }
            if (hardware_camera != null) {
                val params: Camera.Parameters = hardware_camera.getParameters()
                // Torch mode keeps the flash lit continuously rather than firing only with a
                // capture.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                hardware_camera.setParameters(params)
            }
        }
        ll_success!!.setOnClickListener {
            it.startAnimation(pushanim)
            SuccessClick()
        }

        ll_failure!!.setOnClickListener {
            it.startAnimation(pushanim)
            FailClick()
        }
    }

    /**
     * setTorchMode is called only from API 23, so on API 21 and 22 this leaves the torch
     * unchanged; mCameraManager and mCameraId must already be set, as SetView and the null check
     * in onDestroy ensure.
     */
    fun switchFlashLight(status: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mCameraManager!!.setTorchMode(mCameraId!!, status)
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                // Thrown when this camera has no flash unit.
                e.printStackTrace()
            }
        }
    }

    private fun FailClick() {
        // Stores 0 for a failed test (SuccessClick stores 1), then leaves the screen.
        saveprefrence!!.setFlashlightResult(this, 0)
        BackScreen()
    }

    private fun SuccessClick() {
        saveprefrence!!.setFlashlightResult(this, 1)
        BackScreen()
    }

    private fun setUpActionBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "Flashlight Test"
        val iv_back: ImageView = findViewById(R.id.iv_back)

        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The back icon goes through onBackPressed, so it takes the same ad path as the system
        // back key.
        iv_back.setOnClickListener {
            it.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        test_flash_activity = null
        // The torch and the legacy camera are switched off and released when the screen closes.
        if (mCameraId != null) switchFlashLight(false)
        mCamera?.release()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the banner is reloaded and a fresh interstitial manager
        // replaces the previous one each time.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ll_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestFlashActivity, ll_ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestFlashActivity) {
            override fun onSuccessInterstitialAd() {
                // Both callbacks close the screen and differ only in the value written to
                // is_show_interstitial_ad.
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
        // With an interstitial manager the ad is requested and its callbacks close the screen;
        // without one the screen closes directly.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@TestFlashActivity)
        else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    internal fun BackScreen() {
        // Result taps, both ad callbacks and a back press without a manager all end here, so
        // is_show_open_ad is set true before each of those finishes.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Holds the running instance from SetView until onDestroy clears it.
         */
        var test_flash_activity: AppCompatActivity? = null
    }
}
