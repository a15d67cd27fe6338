/*
 * Runs a Bluetooth check screen. About one second after creation it flips the adapter's on/off
 * state, and two seconds later it flips it back. A receiver for ACTION_STATE_CHANGED marks the
 * test passed when a turning-on or turning-off state arrives, then stores the outcome through
 * SavePreferenceClass. The receiver reaches the screen's views through companion fields that
 * SetView fills before registering it. Leaving by back goes through an interstitial manager that
 * is rebuilt on each resume, and the manager's callbacks finish the activity.
 */
package com.syviza.tools.myphoneinfo.rp

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass

/**
 * The annotation silences warnings for the deprecated calls used below, such as getDefaultAdapter,
 * enable, startActivityForResult and onBackPressed.
 */
@Suppress("DEPRECATION")
class TestBluetoothActivity : AppCompatActivity() {

    private var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    /**
     * Bound to the main looper, so both delayed toggles run on the UI thread, where starting
     * activities is allowed; onDestroy clears its queue.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * One instance is kept so onDestroy unregisters the same object that SetView registered.
     */
    val bluetoothreceiver: BroadcastReceiver = BluetoothReceiver()
    var interstitialAdManager: MyInterstitialAdsManager? = null

    /**
     * The receiver is a nested class with no reference to the activity, so it reaches the screen
     * only through these static fields, which stay null until SetView runs.
     */
    companion object {
        var test_bluetooth_activity: AppCompatActivity? = null
        var BluetoothStatus: TextView? = null
        var ImageBluetooth: ImageView? = null
        var DoneButton: Button? = null
        var mAdapter: BluetoothAdapter? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_test_bluetooth)
        test_bluetooth_activity = this@TestBluetoothActivity
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        setUpActionBar()

        // These views must be assigned before registerReceiver below, because onReceive
        // dereferences them with !! and a broadcast can arrive as soon as registration returns.
        DoneButton = findViewById(R.id.btnDone)
        ImageBluetooth = findViewById(R.id.imgBluetoothImage)
        BluetoothStatus = findViewById(R.id.txtBluetoothStatus)

        ImageBluetooth!!.setImageResource(R.drawable.ic_bluetooth_image)
        // Done stays hidden until the receiver reports a pass.
        DoneButton!!.visibility = View.GONE
        BluetoothStatus!!.setText(R.string.bluetooth_test_start)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bluetoothreceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(bluetoothreceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        }

        // Null when the device has no Bluetooth adapter.
        mAdapter = BluetoothAdapter.getDefaultAdapter()

        // Toggle the adapter state, wait, then toggle it back. With no Bluetooth hardware there is
        // no adapter and nothing to toggle.
        if (mAdapter != null) mHandler.postDelayed({
            // Example for an adapter that is on: at 1000 ms it is asked to turn off, the receiver
            // sees STATE_TURNING_OFF and marks a pass, and at 3000 ms it is asked to turn back on.
            val wasEnabled = mAdapter!!.isEnabled
            if (wasEnabled) {
                // From API 33 an app cannot switch the adapter itself, so the system request
                // dialog is started; below that, disable() and enable() act directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_DISABLE)
                    startActivityForResult(intent, 102)
                } else {
                    mAdapter!!.disable()
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(intent, 101)
                } else {
                    mAdapter!!.enable()
                }
            }
            // The second request is posted 2000 ms later, so the UI and any broadcast to
            // bluetoothreceiver are not held back meanwhile. It reverses the first request, from
            // the state read before it, so a dialog not yet answered is not asked for again.
            mHandler.postDelayed({
                if (!wasEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_DISABLE)
                        startActivityForResult(intent, 102)
                    } else {
                        mAdapter!!.disable()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivityForResult(intent, 101)
                    } else {
                        mAdapter!!.enable()
                    }
                }
            }, 2000)
        }, 1000)


        // Reachable only after a pass, since the button is visible only then.
        DoneButton!!.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        // The title lives in this custom TextView, so the action bar's own title is switched off
        // below.
        txt_actionTitle!!.text = "Bluetooth Test"

        val iv_back = findViewById<View>(R.id.iv_back) as ImageView

        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // Plays the push animation, then takes the same ad route as the system back.
        iv_back.setOnClickListener { view ->
            view.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onDestroy
        // from crashing in that case.
        try {
            unregisterReceiver(bluetoothreceiver)
            // This stops the delayed toggles from running after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the screen builds a new interstitial manager
        // that replaces the previous one.
        AdMobConsent()
    }


    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val l_ad_main = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@TestBluetoothActivity, l_ad_main)
    }

    private fun LoadInterstitialAd() {
        // Both callbacks finish the screen, so it closes whether the interstitial shows or fails;
        // only the flag differs, false after success and true after failure.
        interstitialAdManager = object : MyInterstitialAdsManager(this@TestBluetoothActivity) {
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
        // When a manager exists, leaving the screen goes through the ad, whose success or failure
        // callback calls BackScreen.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@TestBluetoothActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Zero resources suppress the window transition animation.
        overridePendingTransition(0, 0)
    }

    fun BackScreen() {
        // The flag is set before finish(), on every exit path, since all of them end here.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can update the
     * companion views directly.
     */
    class BluetoothReceiver : BroadcastReceiver() {
        var saveprefrence: SavePreferenceClass? = null

        override fun onReceive(context: Context, intent: Intent) {
            // A new preference helper is made on each broadcast.
            saveprefrence = SavePreferenceClass(context)
            // A state that matches no branch, including the Int.MIN_VALUE default used when the
            // extra is missing, leaves the screen and the stored result unchanged.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                4 -> {
                    ImageBluetooth!!.setImageResource(R.drawable.ic_bluetooth_failed)
                    DoneButton!!.visibility = View.GONE
                    BluetoothStatus!!.setText(R.string.test_failed)
                    saveprefrence!!.setBluetoothResult(context, 0)
                }
                // Entering either turning state marks a pass and stores 1, so the first toggle
                // alone is enough to pass; the other branch stores 0.
                BluetoothAdapter.STATE_TURNING_ON -> {
                    ImageBluetooth!!.setImageResource(R.drawable.ic_bluetooth_passed)
                    DoneButton!!.visibility = View.VISIBLE
                    BluetoothStatus!!.setText(R.string.test_passed)
                    saveprefrence!!.setBluetoothResult(context, 1)
                }
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    ImageBluetooth!!.setImageResource(R.drawable.ic_bluetooth_passed)
                    DoneButton!!.visibility = View.VISIBLE
                    BluetoothStatus!!.setText(R.string.test_passed)
                    saveprefrence!!.setBluetoothResult(context, 1)
                }
            }
        }
    }
}
