/*
 * Shows a home menu of device-information tiles, and each tile opens its own detail activity, some
 * of them only after a permission check. onCreate goes through SetView, which inflates the layout,
 * sets up the toolbar, keeps the push animation and a PermissionClass, publishes this instance in
 * the companion field, and then binds all fifteen tile listeners. Each onResume reloads the banner
 * and builds a new interstitial manager whose success and failure callbacks both call BackScreen.
 * Both the system back action and the toolbar back icon go through onBackPressed, which may show
 * that interstitial before the activity finishes.
 */
package com.syviza.tools.myphoneinfo.rp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager

class HomeActivity : AppCompatActivity() {
    /**
     * Tile fields stay null until SetView assigns them from the layout; the later `!!`
     * dereferences throw if any of these ids is missing from activity_home.
     */
    var rel_device_info: LinearLayout? = null
    var rel_batery_info: LinearLayout? = null
    var rel_camera_info: LinearLayout? = null
    var rel_memory_info: LinearLayout? = null
    var rel_sim_info: LinearLayout? = null
    var rel_sensors_info: LinearLayout? = null
    var rel_display_info: LinearLayout? = null
    var rel_mobile_features: LinearLayout? = null
    var rel_processor_info: LinearLayout? = null
    var rel_bluetooth_info: LinearLayout? = null
    var rel_os_info: LinearLayout? = null
    var rel_thermal_info: LinearLayout? = null
    var rel_network_info: LinearLayout? = null
    var rel_system_app_info: LinearLayout? = null
    var rel_user_app_info: LinearLayout? = null

    var actionBar: ActionBar? = null
    /**
     * Assigned in setUpActionBar; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txt_actionTitle: TextView
    var pushanim: Animation? = null
    /**
     * Created in SetView and dereferenced with `!!` in several click handlers and in
     * onRequestPermissionsResult, so SetView must run before any of them.
     */
    var mPermissionClass: PermissionClass? = null

    /**
     * Null until the first onResume; replaced with a new instance on every resume.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_home)
        setUpActionBar()

        // The back icon reads this animation only when clicked, so loading it after setUpActionBar
        // has attached that listener still works.
        pushanim = AnimationUtils.loadAnimation(this@HomeActivity, R.anim.buttonpush)

        mPermissionClass = PermissionClass(this@HomeActivity)

        // Stores a strong reference in the companion object; onDestroy clears it only if it still
        // points to this instance.
        home_activity = this

        rel_device_info = findViewById(R.id.home_rel_device_info)
        rel_batery_info = findViewById(R.id.home_rel_battery_info)
        rel_camera_info = findViewById(R.id.home_rel_camera_info)
        rel_memory_info = findViewById(R.id.home_rel_memory_info)
        rel_sim_info = findViewById(R.id.home_rel_sim_info)
        rel_sensors_info = findViewById(R.id.home_rel_sensors_info)
        rel_display_info = findViewById(R.id.home_rel_display_info)
        rel_mobile_features = findViewById(R.id.home_rel_mobile_features)
        rel_processor_info = findViewById(R.id.home_rel_processor_info)
        rel_bluetooth_info = findViewById(R.id.home_rel_bluetooth_info)
        rel_os_info = findViewById(R.id.home_rel_os_info)
        rel_thermal_info = findViewById(R.id.home_rel_thermal_info)
        rel_network_info = findViewById(R.id.home_rel_network_info)
        rel_system_app_info = findViewById(R.id.home_rel_system_app_info)
        rel_user_app_info = findViewById(R.id.home_rel_user_app_info)

        rel_device_info!!.setOnClickListener {
            DeviceInfoScreen()
        }
        rel_batery_info!!.setOnClickListener {
            BatteryInfoScreen()
        }
        rel_camera_info!!.setOnClickListener {
            // Camera, memory and SIM screens open only when HasPermission returns true; these
            // handlers have no else branch, so a false result leaves the click with no effect
            // here.
            if (mPermissionClass!!.HasPermission()) {
                CameraInfoScreen()
            }
        }
        rel_memory_info!!.setOnClickListener {
            if (mPermissionClass!!.HasPermission()) {
                MemoryInfoScreen()
            }
        }
        rel_sim_info!!.setOnClickListener {
            if (mPermissionClass!!.HasPermission()) {
                SIMInfoScreen()
            }
        }
        rel_sensors_info!!.setOnClickListener {
            SensorInfoScreen()
        }
        rel_display_info!!.setOnClickListener {
            DisplayInfoScreen()
        }
        rel_mobile_features!!.setOnClickListener {
            AvailableFeaturesScreen()
        }
        rel_processor_info!!.setOnClickListener {
            ProcessorInfoScreen()
        }
        rel_bluetooth_info!!.setOnClickListener {
            // Android 12+ needs both runtime Bluetooth permissions before opening the screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        this@HomeActivity,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this@HomeActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    BluetoothInfoScreen()
                } else {
                    // On Android 12 and later, a missing scan or connect grant leads here, and the
                    // outcome arrives later in onRequestPermissionsResult.
                    mPermissionClass!!.RequestPermissions()
                }
            } else {
                // Below Android 12 these runtime permissions don't exist, so the screen opens
                // without a check.
                BluetoothInfoScreen()
            }
        }
        rel_os_info!!.setOnClickListener {
            OSInfoScreen()
        }
        rel_thermal_info!!.setOnClickListener {
            ThermalInfoScreen()
        }
        rel_network_info!!.setOnClickListener {
            NetworkInfoScreen()
        }
        rel_system_app_info!!.setOnClickListener {
            // Both app tiles open the same DeviceAppsActivity; only the shared appsSelection value
            // differs, 1 here and 2 for the user tile, and it is set before the activity starts.
            AppConstants.appsSelection = 1
            DeviceAppsScreen()
        }
        rel_user_app_info!!.setOnClickListener {
            AppConstants.appsSelection = 2
            DeviceAppsScreen()
        }
    }

    private fun setUpActionBar() {
        // The unchecked casts throw if an id is missing or names a view of another type.
        val toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle.text = "All Phone Info"
        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The custom txt_actionTitle shows the title and iv_back handles navigation, so the
        // built-in title and up arrow are turned off.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        iv_back.setOnClickListener { view ->
            view.startAnimation(pushanim)
            // Routes the icon through this activity's onBackPressed, so it follows the same
            // interstitial and finish path as the system back action.
            this@HomeActivity.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The choice rests only on HasPermission; requestCode and grantResults are not read, so
        // any request result that finds HasPermission true opens the Bluetooth screen.
        if (mPermissionClass!!.HasPermission()) {
            BluetoothInfoScreen()
        } else {
            // When checkRequestPermissionRationale returns false, the settings dialog opens; when
            // it returns true, nothing more happens.
            if (!mPermissionClass!!.checkRequestPermissionRationale()) {
                mPermissionClass!!.openSettingDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from a detail screen, so ads reload and a new
        // interstitial manager replaces the old one each time.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val adLayout: RelativeLayout = findViewById(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@HomeActivity, adLayout)
    }

    private fun LoadInterstitialAd() {
        // Because both callbacks call BackScreen, a back press that tries the interstitial still
        // finishes the activity, whether the ad shows or fails.
        interstitialAdManager =
            object : MyInterstitialAdsManager(this@HomeActivity) {
                override fun onSuccessInterstitialAd() {
                    BackScreen()
                }

                override fun onFailedInterstitialAd() {
                    BackScreen()
                }
            }
    }

    /**
     * Every branch ends in finish(), either directly through BackScreen or through the
     * interstitial callbacks, and the transition animation is turned off.
     */
    override fun onBackPressed() {
        // If the flag is off, or if no manager exists yet because onResume has not run, the
        // activity finishes at once.
        if (EUGeneralHelper.is_show_interstitial_ad) {
            if (interstitialAdManager != null) {
                interstitialAdManager!!.ShowInterstitialAd(this@HomeActivity)
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
        // Runs right after ShowInterstitialAd returns, even when finish happens later from a
        // callback.
        overridePendingTransition(0, 0)
    }

    internal fun BackScreen() {
        // Sets the shared open-ad flag before finishing, so the flag is already true once this
        // screen is gone.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Zero for both animation resources turns off the exit transition.
        overridePendingTransition(0, 0)
    }

    private fun DeviceInfoScreen() {
        // Each launcher starts its screen with an explicit Intent that carries no extras, and
        // HomeActivity stays on the back stack beneath it.
        startActivity(Intent(this@HomeActivity, DeviceInfoActivity::class.java))
    }

    private fun BatteryInfoScreen() {
        startActivity(Intent(this@HomeActivity, BatteryInfoActivity::class.java))
    }

    private fun CameraInfoScreen() {
        startActivity(Intent(this@HomeActivity, CameraInfoActivity::class.java))
    }

    private fun MemoryInfoScreen() {
        startActivity(Intent(this@HomeActivity, MemoryInfoActivity::class.java))
    }

    private fun SIMInfoScreen() {
        startActivity(Intent(this@HomeActivity, SIMInfoActivity::class.java))
    }

    private fun SensorInfoScreen() {
        startActivity(Intent(this@HomeActivity, SensorsListActivity::class.java))
    }

    private fun DisplayInfoScreen() {
        startActivity(Intent(this@HomeActivity, DisplayInfoActivity::class.java))
    }

    private fun AvailableFeaturesScreen() {
        startActivity(Intent(this@HomeActivity, AvailableFeaturesActivity::class.java))
    }

    private fun ProcessorInfoScreen() {
        startActivity(Intent(this@HomeActivity, ProcessorInfoActivity::class.java))
    }

    private fun BluetoothInfoScreen() {
        // Reached in three ways: directly below Android 12, after both Bluetooth grants are
        // present on Android 12 and later, or from onRequestPermissionsResult.
        startActivity(Intent(this@HomeActivity, BluetoothInfoActivity::class.java))
    }

    private fun OSInfoScreen() {
        startActivity(Intent(this@HomeActivity, OSInfoActivity::class.java))
    }

    private fun ThermalInfoScreen() {
        startActivity(Intent(this@HomeActivity, ThermalInfoActivity::class.java))
    }

    private fun NetworkInfoScreen() {
        startActivity(Intent(this@HomeActivity, NetworkInfoActivity::class.java))
    }

    private fun DeviceAppsScreen() {
        startActivity(Intent(this@HomeActivity, DeviceAppsActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the companion field keeps no finished screen; a newer one stays.
        if (home_activity === this) home_activity = null
    }

    companion object {
        /**
         * Set in SetView and cleared in onDestroy only while it still refers to the destroyed
         * instance, so a newer HomeActivity keeps its entry.
         */
        var home_activity: AppCompatActivity? = null
    }
}
