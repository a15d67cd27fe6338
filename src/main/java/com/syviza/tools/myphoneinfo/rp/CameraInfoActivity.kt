/*
 * Lists every camera the CameraManager reports as label/value rows in a RecyclerView. Each camera
 * id adds five rows in a fixed order: the id with its facing, the JPEG resolution, flash, sensor
 * orientation and focal lengths. The list is built once in onCreate, after the layout manager is
 * set, and is handed to CameraInfoAdapter in one step. The adapter is set after the try block, so
 * if camera access fails partway, the rows already built are still shown. Every onResume shows a
 * banner and rebuilds the interstitial manager, and back goes through that manager, whose
 * callbacks finish the screen via BackScreen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.adapter.CameraInfoAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.CameraFeaturesClass
import java.text.DecimalFormat

class CameraInfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null
    private var rvCameraFeatureList: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_camera_info)
        setUpActionBar()
        rvCameraFeatureList = findViewById(R.id.rv_camera_feature_list)
        rvCameraFeatureList?.layoutManager = LinearLayoutManager(this)
        getCameraInfo()
    }

    private fun getCameraInfo() {
        // Rows accumulate across all cameras. The list stays empty if no cameras are listed or if
        // access fails before the first one.
        val cameraFeatures = ArrayList<CameraFeaturesClass>()
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // Ids are used in the order the CameraManager lists them, and each one appends a block
            // of five rows.
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                // Facing is a nullable Integer, and null or any value not listed falls to "-".
                val facing = when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_BACK -> "Back"
                    CameraCharacteristics.LENS_FACING_FRONT -> "Front"
                    CameraCharacteristics.LENS_FACING_EXTERNAL -> "External"
                    else -> "-"
                }
                // The largest JPEG output size is the camera's still-picture resolution.
                val size = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width.toLong() * it.height }
                // The area is compared and printed as a Long so that width * height cannot
                // overflow Int. For example, 4032 * 3024 = 12,192,768 pixels, which "#.#" shows as
                // "4032 * 3024 (12.2 MP)". A missing configuration map or no JPEG sizes gives "-".
                val resolution = if (size == null) "-" else "" + size.width + " * " + size.height +
                        " (" + DecimalFormat("#.#").format(size.width.toLong() * size.height / 1000000.0) + " MP)"
                val flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                val orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                cameraFeatures.add(CameraFeaturesClass("Camera $cameraId", facing))
                cameraFeatures.add(CameraFeaturesClass("Resolution", resolution))
                // A null flash value shows "-", which keeps it distinct from a reported false,
                // shown as "No".
                cameraFeatures.add(CameraFeaturesClass("Flash Available", if (flash == null) "-" else if (flash) "Yes" else "No"))
                // Orientation is in degrees; for example, 90 shows as "90°".
                cameraFeatures.add(CameraFeaturesClass("Sensor Orientation", if (orientation == null) "-" else "$orientation°"))
                // The lengths are joined with commas and a single unit at the end: [4.25, 6.0]
                // gives "4.25, 6.0 mm". A null or empty array shows "-".
                cameraFeatures.add(CameraFeaturesClass("Focal Length",
                    if (focalLengths == null || focalLengths.isEmpty()) "-" else focalLengths.joinToString(", ") + " mm"))
            }
        } catch (e: CameraAccessException) {
            // Only CameraAccessException is caught here. The trace is printed and execution
            // continues to the adapter with whatever rows exist.
            e.printStackTrace()
        }
        // The adapter is set once with the finished list and is not updated later.
        rvCameraFeatureList?.adapter = CameraInfoAdapter(cameraFeatures, this)
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "Camera Info"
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
     * This runs on every resume, so the banner is requested again and the interstitial manager is
     * replaced each time.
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
        AdNetworkClass.ShowBannerAd(this@CameraInfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@CameraInfoActivity) {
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
        // With a manager, the screen waits for its success or failure callback to finish; without
        // one, it finishes at once and sets the flag to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@CameraInfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * This raises is_show_open_ad, then finishes with transitions turned off (0, 0).
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
