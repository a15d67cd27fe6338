/*
 * Shows the default Bluetooth adapter's name, address, scan mode, on/off state and discovery
 * state, with a button that asks the system to turn Bluetooth on. SetView, run from onCreate,
 * binds the views, looks up the adapter, fills the fields through getBluetoothInfo and registers a
 * receiver for adapter state changes. The receiver and the enable-request result both call
 * getBluetoothInfo again, so the labels follow the adapter while the screen lives, and onDestroy
 * unregisters the receiver. Each onResume loads a banner and builds a fresh interstitial manager.
 * Back presses go to that manager, and either of its callbacks ends the screen through BackScreen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager

class BluetoothInfoActivity : AppCompatActivity() {
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var objAnimation: Animation? = null
    var bluetooth_info_activity: Activity? = null
    var tv_bluetooth_state: TextView? = null
    var tv_bluetooth_name: TextView? = null
    var tv_bluetooth_address: TextView? = null
    var tv_bluetooth_scan_mode: TextView? = null
    var tv_bluetooth_discovery: TextView? = null
    var mBluetoothAdapter: BluetoothAdapter? = null

    var bluetoothOnOff: Button? = null

    /**
     * Acts only on ACTION_STATE_CHANGED. EXTRA_STATE defaults to ERROR, so a missing extra matches
     * no branch, and neither do the turning-on and turning-off states, so the screen is left as it
     * is.
     */
    private val mBluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent?.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // Once the adapter is on there is nothing to request, so the enable button
                        // is hidden and disabled before the fields are refreshed.
                        bluetoothOnOff!!.visibility = View.GONE
                        bluetoothOnOff!!.isEnabled = false
                        getBluetoothInfo()
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        // The state label is set here because getBluetoothInfo returns early
                        // without BLUETOOTH_CONNECT (API 31 and up), so it would not update it.
                        tv_bluetooth_state!!.text = resources.getString(R.string.switch_off)

                        // The button comes back so the user can ask for Bluetooth to be enabled
                        // again.
                        bluetoothOnOff!!.visibility = View.VISIBLE
                        bluetoothOnOff!!.isEnabled = true
                        getBluetoothInfo()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    /**
     * The order matters. setContentView must come before any findViewById, and every view must be
     * bound before getBluetoothInfo runs, because it dereferences them with !!.
     */
    private fun SetView() {
        setContentView(R.layout.activity_bluetooth_info)
        bluetooth_info_activity = this@BluetoothInfoActivity

        objAnimation = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        setUpActionBar()

        tv_bluetooth_state = findViewById<View>(R.id.bluetooth_txt_state) as TextView
        tv_bluetooth_name = findViewById<View>(R.id.bluetooth_txt_name) as TextView
        tv_bluetooth_address = findViewById<View>(R.id.bluetooth_txt_address) as TextView
        tv_bluetooth_scan_mode = findViewById<View>(R.id.bluetooth_txt_scan_mode) as TextView
        bluetoothOnOff = findViewById<View>(R.id.btn_bluetooth_on_off) as Button
        tv_bluetooth_discovery = findViewById<View>(R.id.bluetooth_txt_discovery) as TextView


        // getDefaultAdapter gives null on a device without Bluetooth. getBluetoothInfo then hides
        // the enable button.
        mBluetoothAdapter =
            BluetoothAdapter.getDefaultAdapter()

        getBluetoothInfo()

        // Register for broadcasts on BluetoothAdapter state change
        val filter: IntentFilter
        filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // From API 33 (TIRAMISU) a receiver flag must be passed. This one registers the receiver
        // as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBluetoothStateReceiver, filter, RECEIVER_EXPORTED)
        } else registerReceiver(mBluetoothStateReceiver, filter)

        // Animates the button, then starts the system enable request. The outcome arrives in
        // requestBluetooth's callback.
        bluetoothOnOff!!.setOnClickListener {
            bluetoothOnOff!!.startAnimation(objAnimation)
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(intent)
        }
    }

    /**
     * Registered in a property initializer, so it runs while the activity is constructed, before
     * it starts, which registerForActivityResult requires. Only RESULT_OK is handled, and a
     * cancelled request leaves the screen unchanged. isEnabled is read again because the button's
     * visibility must match the adapter's actual state.
     */
    private val requestBluetooth = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            if (mBluetoothAdapter!!.isEnabled) {
                bluetoothOnOff!!.visibility = View.GONE
                bluetoothOnOff!!.isEnabled = false
            } else {
                bluetoothOnOff!!.visibility = View.VISIBLE
                bluetoothOnOff!!.isEnabled = true
            }
            getBluetoothInfo()
        }
    }

    /**
     * Fills the name, address, scan mode and state fields. With no adapter, the button is hidden
     * and the fields keep their layout text. From API 31 (S), without BLUETOOTH_CONNECT, nothing is
     * updated; older releases have no such runtime permission.
     */
    private fun getBluetoothInfo() {
        if (mBluetoothAdapter == null) {
            // The lookup is retried so that, if it now finds an adapter, later calls take the else
            // branch and fill the fields.
            this.mBluetoothAdapter =
                BluetoothAdapter.getDefaultAdapter()
            bluetoothOnOff!!.visibility = View.GONE
            bluetoothOnOff!!.isEnabled = false
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            tv_bluetooth_name!!.text = mBluetoothAdapter?.name
            tv_bluetooth_address!!.text = mBluetoothAdapter?.address
            // scanMode is an Int constant shown as its number. For example,
            // SCAN_MODE_CONNECTABLE_DISCOVERABLE appears as 23 and SCAN_MODE_NONE as 20.
            tv_bluetooth_scan_mode!!.text = mBluetoothAdapter?.scanMode.toString()

            if (mBluetoothAdapter!!.isEnabled) {
                tv_bluetooth_state!!.text = resources.getString(R.string.switch_on)
                bluetoothOnOff!!.visibility = View.GONE
                bluetoothOnOff!!.isEnabled = false
            } else {
                tv_bluetooth_state!!.text = resources.getString(R.string.switch_off)
                // Only the button label changes here. Its visibility stays whatever the caller
                // set, which is why the receiver and the result callback set it themselves.
                bluetoothOnOff!!.text = resources.getString(R.string.turn_on_bluetooth)
            }

            // The discovery label reuses the on/off strings: off when no discovery is running.
            if (!mBluetoothAdapter!!.isDiscovering) {
                tv_bluetooth_discovery!!.text = resources.getString(R.string.switch_off)
            } else tv_bluetooth_discovery!!.text = resources.getString(R.string.switch_on)
        }
    }

    private fun setUpActionBar() {
        val myToolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Bluetooth Info"

        val iv_back: ImageView = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(myToolbar)
        actionBar = supportActionBar
        // The standard title is hidden because toolbar_title shows it. Up navigation is off, and
        // iv_back handles going back instead.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // Goes through onBackPressed rather than finish, so the back icon takes the same
        // interstitial path as the system back key.
        iv_back.setOnClickListener { v ->
            v.startAnimation(objAnimation)
            onBackPressed()
        }
    }

    /**
     * Set in every onResume. It stays null only if a back press comes before the first resume.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    /**
     * Runs on every return to the screen, so the banner is reloaded and the interstitial manager
     * is replaced each time.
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
        val ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@BluetoothInfoActivity, ad_layout)
    }

    private fun LoadInterstitialAd() {
        // Replaces any manager from an earlier resume, so only the newest one handles the next
        // back press.
        interstitialAdManager = object : MyInterstitialAdsManager(this) {
            // A shown ad closes the screen and clears the flag. A failed ad closes it too and sets
            // the flag so the next screen may try again.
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
     * When a manager exists, closing the screen is left to its callbacks. Without one, the screen
     * closes at once and the interstitial flag is set. Either way, the window transition animation
     * is suppressed.
     */
    override fun onBackPressed() {
        if (this.interstitialAdManager != null) {
            this.interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Sets the open-ad flag before finishing. Passing zero for both animations makes the screen
     * close with no transition.
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Registered in SetView, so it is released when the screen goes.
        unregisterReceiver(mBluetoothStateReceiver)
        super.onDestroy()
    }
}
