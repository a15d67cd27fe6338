/*
 * Shows a report of eleven hardware checks, drawing each row from a stored result code, and opens
 * the matching test screen when a row is tapped. SetView inflates the layout, binds every row's
 * container, icon and label, builds a biometric prompt and wires the click handlers. SetTestIcon
 * reads the saved results through SavePreferenceClass and restyles each row. It runs at setup, on
 * every onResume and after each biometric callback. The report image opens a dialog that lists
 * still-pending checks and offers a jump to TestListActivity. A back press can first show an
 * interstitial ad, but both that path and the direct path end in BackScreen, which finishes the
 * screen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.adapter.AdapterClass
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.ItemClass
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass
import java.util.concurrent.Executors

class TestReportActivity : AppCompatActivity() {

    /**
     * Each hardware check has three views: a RelativeLayout row that takes taps and a background,
     * an ImageView for the pass or fail icon, and a TextView for the status label. SetView fills
     * all of them with findViewById, and later code dereferences them with !!, so they must not be
     * touched before SetView has run.
     */
    var TestDisplayLayout : RelativeLayout?=null
    var TestFlashlightLayout : RelativeLayout?=null
    var TestLoudSpeakerLayout : RelativeLayout?=null
    var TestEarSpeakerLayout : RelativeLayout?=null
    var TestEarProximityLayout : RelativeLayout?=null
    var TestLightSensorLayout : RelativeLayout?=null
    var TestVibrationLayout : RelativeLayout?=null
    var TestBluetoothLayout : RelativeLayout?=null
    var TestWifiLayout : RelativeLayout?=null
    var TestVolumeUpLayout : RelativeLayout?=null
    var TestVolumeDownLayout : RelativeLayout?=null
    var TestDisplayProcessIcon : ImageView?=null
    var TestFlashlightProcessIcon : ImageView?=null
    var TestLoudSpeakerProcessIcon : ImageView?=null
    var TestEarSpeakerProcessIcon : ImageView?=null
    var TestEarProximityProcessIcon : ImageView?=null
    var TestLightSensorProcessIcon : ImageView?=null
    var TestVibrationProcessIcon : ImageView?=null
    var TestBluetoothProcessIcon : ImageView?=null
    var TestWifiProcessIcon : ImageView?=null
    var TestVolumeUpProcessIcon : ImageView?=null
    var TestVolumeDownProcessIcon : ImageView?=null
    var TestDisplayProcessText : TextView?=null
    var TestFlashlightProcessText : TextView?=null
    var TestLoudSpeakerProcessText : TextView?=null
    var TestEarSpeakerProcessText : TextView?=null
    var TestEarProximityProcessText : TextView?=null
    var TestLightSensorProcessText : TextView?=null
    var TestVibrationProcessText : TextView?=null
    var TestBluetoothProcessText : TextView?=null
    var TestWifiProcessText : TextView?=null
    var TestVolumeUpProcessText : TextView?=null
    var TestVolumeDownProcessText : TextView?=null
    /**
     * Replaced with a new AdapterClass each time unChecked builds its dialog.
     */
    var adapter: AdapterClass?=null
    /**
     * Press animation loaded in onCreate and shared by every row and the report image. Each click
     * handler starts it before launching anything.
     */
    var pushanim: Animation? = null
    var mPermissionClass : PermissionClass?=null
    var biometricPrompt: BiometricPrompt? = null
    /**
     * Created in SetView. SetTestIcon, unChecked and the biometric callbacks all dereference it
     * with !!, so they rely on SetView having already run.
     */
    var saveprefrence: SavePreferenceClass?=null
    var img_testreport: ImageView?=null
    /**
     * Rebuilt on every onResume by LoadInterstitialAd. It stays null until the first resume, and
     * onBackPressed checks for that null.
     */
    var interstitialAdManager: MyInterstitialAdsManager?=null
    var rv_list: RecyclerView?=null
    /**
     * Backing list for the pending-check dialog. The same instance is handed to the adapter, and
     * unChecked clears and refills it each time.
     */
    var pendingtestList:ArrayList<ItemClass> = ArrayList()
    lateinit var txt_actionTitle: TextView
    var actionBar: ActionBar?=null
    /**
     * Holds the most recently created instance of this screen. It is assigned each time SetView
     * runs and cleared in onDestroy.
     */
    companion object {
        var test_report_activity: AppCompatActivity? = null
    }


    /**
     * The press animation and the permission helper are created before SetView, which does all
     * view binding and listener setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(
            this,
            R.anim.buttonpush
        )
        mPermissionClass = PermissionClass(this)
        SetView()

    }

    private fun SetView(){
        // The layout must be set first, because every findViewById below looks up views inside it.
        setContentView(R.layout.activity_test_report)
        // The static reference is set right after the layout is in place and is cleared again in
        // onDestroy.
        test_report_activity=this
        saveprefrence= SavePreferenceClass(this)
        img_testreport=findViewById(R.id.img_testreport)
        TestDisplayLayout= findViewById(R.id.rel_display_test_label)
        TestFlashlightLayout= findViewById(R.id.rel_flashlight_test_label)
        TestLoudSpeakerLayout= findViewById(R.id.rel_loudspeaker_test_label)
        TestEarSpeakerLayout= findViewById(R.id.rel_ear_speaker_test_label)
        TestEarProximityLayout= findViewById(R.id.rel_ear_proximity_test_label)
        TestLightSensorLayout= findViewById(R.id.rel_lightsensor_test_label)
        TestVibrationLayout= findViewById(R.id.rel_vibration_test_label)
        TestWifiLayout= findViewById(R.id.rel_wifi_test_label)
        TestBluetoothLayout= findViewById(R.id.rel_bluetooth_test_label)
        TestVolumeUpLayout= findViewById(R.id.rel_volumeup_test_label)
        TestVolumeDownLayout= findViewById(R.id.rel_volumedown_test_label)

        TestDisplayProcessIcon= findViewById(R.id.img_display_test_label)
        TestFlashlightProcessIcon= findViewById(R.id.img_flashlight_test_label)
        TestLoudSpeakerProcessIcon= findViewById(R.id.img_loudspeaker_test_label)
        TestEarSpeakerProcessIcon= findViewById(R.id.img_ear_speaker_test_label)
        TestEarProximityProcessIcon= findViewById(R.id.img_ear_proximity_test_label)
        TestLightSensorProcessIcon= findViewById(R.id.img_lightsensor_test_label)
        TestVibrationProcessIcon= findViewById(R.id.img_vibration_test_label)
        TestWifiProcessIcon= findViewById(R.id.img_wifi_test_label)
        TestBluetoothProcessIcon= findViewById(R.id.img_bluetooth_test_label)
        TestVolumeUpProcessIcon= findViewById(R.id.img_volumeup_test_label)
        TestVolumeDownProcessIcon= findViewById(R.id.img_volumedown_test_label)

        TestDisplayProcessText= findViewById(R.id.text_display_test_label)
        TestFlashlightProcessText= findViewById(R.id.text_flashlight_test_label)
        TestLoudSpeakerProcessText= findViewById(R.id.text_loudspeaker_test_label)
        TestEarSpeakerProcessText= findViewById(R.id.text_ear_speaker_test_label)
        TestEarProximityProcessText= findViewById(R.id.text_ear_proximity_test_label)
        TestLightSensorProcessText= findViewById(R.id.text_lightsensor_test_label)
        TestVibrationProcessText= findViewById(R.id.text_vibration_test_label)
        TestWifiProcessText= findViewById(R.id.text_wifi_test_label)
        TestBluetoothProcessText= findViewById(R.id.text_bluetooth_test_label)
        TestVolumeUpProcessText= findViewById(R.id.text_volumeup_test_label)
        TestVolumeDownProcessText= findViewById(R.id.text_volumedown_test_label)

        // A single background thread runs the BiometricPrompt callbacks. Each callback therefore
        // hops to the main thread with runOnUiThread before it shows toasts or touches views.
        val executor = Executors.newSingleThreadExecutor()
        biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                runOnUiThread {
                    EUGeneralClass.ShowErrorToast(applicationContext, "Authentication error: $errString")
                    // An authentication error stores 0, the same code the rows use for "not
                    // working". The icons are then redrawn from storage.
                    saveprefrence!!.setFingureprintResult(this@TestReportActivity,0)
                    SetTestIcon()
                }

            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)

                runOnUiThread {
                    EUGeneralClass.ShowSuccessToast(applicationContext, "Authentication succeeded!")
                    // Success stores 1 as the fingerprint result, then the rows are redrawn from
                    // the stored values.
                    saveprefrence!!.setFingureprintResult(this@TestReportActivity,1)
                    SetTestIcon()
                }

            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()

                runOnUiThread {
                    Toast.makeText(applicationContext, "Authentication fail!", Toast.LENGTH_SHORT).show()
                    EUGeneralClass.ShowErrorToast(applicationContext, "Authentication fail!")
                    // A rejected attempt is recorded as 0, just like an error.
                    saveprefrence!!.setFingureprintResult(this@TestReportActivity,0)
                    SetTestIcon()
                }
            }
        })


        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.lbl_fingerprint))
            .setSubtitle(getString(R.string.place_your_finger))
            .setDescription(getString(R.string.place_enrolled_finger))
            .setNegativeButtonText("cancel")
            .build()

        // Rows are drawn from stored results before any listener is attached, so the screen shows
        // saved state as soon as it appears.
        SetTestIcon()

        // Every row listener follows one pattern: play the shared press animation on the tapped
        // row, then start that check's activity. This screen stays underneath in the back stack.
        TestDisplayLayout!!.setOnClickListener {
            TestDisplayLayout!!.startAnimation(pushanim)
            TestDisplayScreen()
        }

        TestFlashlightLayout!!.setOnClickListener {
            TestFlashlightLayout!!.startAnimation(pushanim)
            TestFlashScreen()
        }

        TestLoudSpeakerLayout!!.setOnClickListener {
            TestLoudSpeakerLayout!!.startAnimation(pushanim)
            TestLoudSpeakerScreen()
        }
       TestEarSpeakerLayout!!.setOnClickListener {
            TestEarSpeakerLayout!!.startAnimation(pushanim)
            TestEarSpeakerScreen()
        }
        // Unlike the rows, the report image starts no test. It opens the dialog of checks whose
        // stored result is still pending.
        img_testreport!!.setOnClickListener {
            img_testreport!!.startAnimation(pushanim)


            unChecked()

        }

        TestEarProximityLayout!!.setOnClickListener {
            TestEarProximityLayout!!.startAnimation(pushanim)
            // The proximity screen opens only when the device reports the proximity sensor
            // feature. Otherwise a short toast is shown and nothing is launched.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
                TestEarProximityScreen()
            } else {
                Toast.makeText(
                    this,
                    "Proximity sensor was not work in this device..",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        TestLightSensorLayout!!.setOnClickListener {
            TestLightSensorLayout!!.startAnimation(pushanim)
            TestLightSensorScreen()
        }
        TestVibrationLayout!!.setOnClickListener {
            TestVibrationLayout!!.startAnimation(pushanim)
            TestVibrationScreen()
        }
        TestBluetoothLayout!!.setOnClickListener {
            TestBluetoothLayout!!.startAnimation(pushanim)
            TestBluetoothScreen()
        }
        TestWifiLayout!!.setOnClickListener {
            TestWifiLayout!!.startAnimation(pushanim)
            TestWifiScreen()
        }
        TestVolumeUpLayout!!.setOnClickListener {
            TestVolumeUpLayout!!.startAnimation(pushanim)
            TestVolumeUpScreen()
        }
        TestVolumeDownLayout!!.setOnClickListener {
            TestVolumeDownLayout!!.startAnimation(pushanim)
            TestVolumeDownScreen()
        }
    }

    /**
     * Maps each check's stored code to its row look. Code 1 shows the done icon, the checked label
     * and the selected background. Code 0 shows the fail icon, the not-working label and the
     * cancel background. Code 2 hides the icon, forces the label visible with the "check" text and
     * uses the plain background. For example, displayResult 0 gives the fail icon and cancel
     * background on the display row. A value outside 0, 1 and 2 matches no branch, so the row
     * keeps whatever it showed before.
     */
    private fun SetTestIcon(){

        var displayResult=saveprefrence!!.getDisplayResult(this)
        var flashlightResult=saveprefrence!!.getFlashlightResult(this)
        var loudSpeakerResult=saveprefrence!!.getLoudSpeakerResult(this)
        var earSpeakerResult=saveprefrence!!.getEarSpeakerResult(this)
        var earproximityResult=saveprefrence!!.getEarproximityResult(this)
        var lightSensorResult=saveprefrence!!.getLightSensorResult(this)
        var vibrationResult=saveprefrence!!.getVibrationResult(this)
        var wifiResult=saveprefrence!!.getWifiResult(this)
        var bluetoothResult=saveprefrence!!.getBluetoothResult(this)
        saveprefrence!!.getFingureprintResult(this)
        var volumeUpResult=saveprefrence!!.getVolumeUpResult(this)
        var volumeDownResult=saveprefrence!!.getVolumeDownResult(this)

        // Only the 2 branch sets the label's visibility. The 1 and 0 branches change its text but
        // rely on it already being visible.
        when(displayResult) {

            1 -> {
                TestDisplayProcessIcon!!.visibility = View.VISIBLE
                TestDisplayProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestDisplayProcessText!!.setText(R.string.lbl_checked)
                TestDisplayLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestDisplayProcessIcon!!.visibility=View.GONE
                TestDisplayProcessText!!.visibility=View.VISIBLE
                TestDisplayProcessText!!.setText(R.string.lbl_check)
                TestDisplayLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestDisplayProcessIcon!!.visibility = View.VISIBLE
                TestDisplayProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestDisplayProcessText!!.setText(R.string.lbl_not_working)
                TestDisplayLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        // The flashlight row uses the same three-way mapping as the display row, and so does every
        // block below.
        when(flashlightResult) {

            1 -> {
                TestFlashlightProcessIcon!!.visibility = View.VISIBLE
                TestFlashlightProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestFlashlightProcessText!!.setText(R.string.lbl_checked)
                TestFlashlightLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestFlashlightProcessIcon!!.visibility=View.GONE
                TestFlashlightProcessText!!.visibility=View.VISIBLE
                TestFlashlightProcessText!!.setText(R.string.lbl_check)
                TestFlashlightLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestFlashlightProcessIcon!!.visibility = View.VISIBLE
                TestFlashlightProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestFlashlightProcessText!!.setText(R.string.lbl_not_working)
                TestFlashlightLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(loudSpeakerResult) {

            1 -> {
                TestLoudSpeakerProcessIcon!!.visibility = View.VISIBLE
                TestLoudSpeakerProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestLoudSpeakerProcessText!!.setText(R.string.lbl_checked)
                TestLoudSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestLoudSpeakerProcessIcon!!.visibility=View.GONE
                TestLoudSpeakerProcessText!!.visibility=View.VISIBLE
                TestLoudSpeakerProcessText!!.setText(R.string.lbl_check)
               TestLoudSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestLoudSpeakerProcessIcon!!.visibility = View.VISIBLE
                TestLoudSpeakerProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestLoudSpeakerProcessText!!.setText(R.string.lbl_not_working)
                TestLoudSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(earSpeakerResult) {

            1 -> {
               TestEarSpeakerProcessIcon!!.visibility = View.VISIBLE
                TestEarSpeakerProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestEarSpeakerProcessText!!.setText(R.string.lbl_checked)
                TestEarSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestEarSpeakerProcessIcon!!.visibility=View.GONE
                TestEarSpeakerProcessText!!.visibility=View.VISIBLE
                TestEarSpeakerProcessText!!.setText(R.string.lbl_check)
                TestEarSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestEarSpeakerProcessIcon!!.visibility = View.VISIBLE
                TestEarSpeakerProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestEarSpeakerProcessText!!.setText(R.string.lbl_not_working)
                TestEarSpeakerLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }


        // The proximity row is restyled from its stored code even on devices without the sensor,
        // because the feature check happens only on tap.
        when(earproximityResult) {

            1 -> {
                TestEarProximityProcessIcon!!.visibility = View.VISIBLE
                TestEarProximityProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestEarProximityProcessText!!.setText(R.string.lbl_checked)
                TestEarProximityLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestEarProximityProcessIcon!!.visibility=View.GONE
                TestEarProximityProcessText!!.visibility=View.VISIBLE
                TestEarProximityProcessText!!.setText(R.string.lbl_check)
                TestEarProximityLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestEarProximityProcessIcon!!.visibility = View.VISIBLE
                TestEarProximityProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestEarProximityProcessText!!.setText(R.string.lbl_not_working)
                TestEarProximityLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(lightSensorResult) {

            1 -> {
                TestLightSensorProcessIcon!!.visibility = View.VISIBLE
                TestLightSensorProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestLightSensorProcessText!!.setText(R.string.lbl_checked)
                TestLightSensorLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestLightSensorProcessIcon!!.visibility=View.GONE
                TestLightSensorProcessText!!.visibility=View.VISIBLE
                TestLightSensorProcessText!!.setText(R.string.lbl_check)
                TestLightSensorLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestLightSensorProcessIcon!!.visibility = View.VISIBLE
                TestLightSensorProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestLightSensorProcessText!!.setText(R.string.lbl_not_working)
                TestLightSensorLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(vibrationResult) {

            1 -> {
                TestVibrationProcessIcon!!.visibility = View.VISIBLE
                TestVibrationProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestVibrationProcessText!!.setText(R.string.lbl_checked)
                TestVibrationLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestVibrationProcessIcon!!.visibility=View.GONE
               TestVibrationProcessText!!.visibility=View.VISIBLE
                TestVibrationProcessText!!.setText(R.string.lbl_check)
                TestVibrationLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestVibrationProcessIcon!!.visibility = View.VISIBLE
                TestVibrationProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestVibrationProcessText!!.setText(R.string.lbl_not_working)
                TestVibrationLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(wifiResult) {

            1 -> {
                TestWifiProcessIcon!!.visibility = View.VISIBLE
                TestWifiProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestWifiProcessText!!.setText(R.string.lbl_checked)
                TestWifiLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestWifiProcessIcon!!.visibility=View.GONE
                TestWifiProcessText!!.visibility=View.VISIBLE
                TestWifiProcessText!!.setText(R.string.lbl_check)
                TestWifiLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestWifiProcessIcon!!.visibility = View.VISIBLE
                TestWifiProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestWifiProcessText!!.setText(R.string.lbl_not_working)
                TestWifiLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(bluetoothResult) {

            1 -> {
                TestBluetoothProcessIcon!!.visibility = View.VISIBLE
                TestBluetoothProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestBluetoothProcessText!!.setText(R.string.lbl_checked)
                TestBluetoothLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestBluetoothProcessIcon!!.visibility=View.GONE
                TestBluetoothProcessText!!.visibility=View.VISIBLE
                TestBluetoothProcessText!!.setText(R.string.lbl_check)
                TestBluetoothLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestBluetoothProcessIcon!!.visibility = View.VISIBLE
                TestBluetoothProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestBluetoothProcessText!!.setText(R.string.lbl_not_working)
                TestBluetoothLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        when(volumeUpResult) {

            1 -> {
                TestVolumeUpProcessIcon!!.visibility = View.VISIBLE
                TestVolumeUpProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestVolumeUpProcessText!!.setText(R.string.lbl_checked)
                TestVolumeUpLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
                TestVolumeUpProcessIcon!!.visibility=View.GONE
               TestVolumeUpProcessText!!.visibility=View.VISIBLE
                TestVolumeUpProcessText!!.setText(R.string.lbl_check)
                TestVolumeUpLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestVolumeUpProcessIcon!!.visibility = View.VISIBLE
               TestVolumeUpProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestVolumeUpProcessText!!.setText(R.string.lbl_not_working)
                TestVolumeUpLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }

        // The volume-down row is the last of the eleven. Once it is set, every row reflects the
        // current stored state.
        when(volumeDownResult) {

            1 -> {
                TestVolumeDownProcessIcon!!.visibility = View.VISIBLE
                TestVolumeDownProcessIcon!!.setImageResource(R.drawable.ic_test_done)
                TestVolumeDownProcessText!!.setText(R.string.lbl_checked)
                TestVolumeDownLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected)
            }

            2 ->{
               TestVolumeDownProcessIcon!!.visibility=View.GONE
                TestVolumeDownProcessText!!.visibility=View.VISIBLE
                TestVolumeDownProcessText!!.setText(R.string.lbl_check)
                TestVolumeDownLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg)
            }

            0 ->{
                TestVolumeDownProcessIcon!!.visibility = View.VISIBLE
                TestVolumeDownProcessIcon!!.setImageResource(R.drawable.ic_test_fail)
                TestVolumeDownProcessText!!.setText(R.string.lbl_not_working)
                TestVolumeDownLayout!!.setBackgroundResource(R.drawable.app_test_report_label_bg_selected_cancel)
            }
        }
    }

    /**
     * Rebuilds the list of checks still marked 2 and shows it in a dialog. Codes 0 and 1 are left
     * out, so failed checks count as done here. List order follows the if chain below, not the
     * order of the fields. For example, display 1, wifi 2, bluetooth 2 and all others 1 gives
     * [Wifi, Bluetooth]. If nothing is pending, the dialog still opens with an empty grid.
     */
    public fun unChecked(){
        var displayResult=saveprefrence!!.getDisplayResult(this)
        var flashlightResult=saveprefrence!!.getFlashlightResult(this)
        var loudSpeakerResult=saveprefrence!!.getLoudSpeakerResult(this)
        var earSpeakerResult=saveprefrence!!.getEarSpeakerResult(this)
        var earproximityResult=saveprefrence!!.getEarproximityResult(this)
        var lightSensorResult=saveprefrence!!.getLightSensorResult(this)
        var vibrationResult=saveprefrence!!.getVibrationResult(this)
        var wifiResult=saveprefrence!!.getWifiResult(this)
        var bluetoothResult=saveprefrence!!.getBluetoothResult(this)
        var volumeUpResult=saveprefrence!!.getVolumeUpResult(this)
        var volumeDownResult=saveprefrence!!.getVolumeDownResult(this)


        // The dialog uses the TransparentBackground style, and its title bar is removed before the
        // content is set. The window feature must be requested before setContentView.
        val dialog = Dialog(this,  R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_report)
        // Because the list is a field reused across dialogs, clearing it first stops repeated taps
        // on the report image from stacking duplicate entries.
        pendingtestList.clear()
        // This local rv_list is separate from the field of the same name. That field is left
        // unchanged here.
        val rv_list = dialog.findViewById<RecyclerView>(R.id.rv_list)
        val button_yes = dialog.findViewById<RelativeLayout>(R.id.rl_yes)
        val button_no = dialog.findViewById<RelativeLayout>(R.id.rl_no)

        if(displayResult==2) {
            pendingtestList.add(ItemClass("Display", R.drawable.test_display))
        }

        if(flashlightResult==2) {
            pendingtestList.add(ItemClass("Flash", R.drawable.test_flash_light))
        }

        if(loudSpeakerResult==2) {
            pendingtestList.add(ItemClass("Loud Speaker", R.drawable.test_loudspeaker))
        }

        if(earSpeakerResult==2) {
            pendingtestList.add(ItemClass("Ear Speaker", R.drawable.test_ear_speaker))
        }

        if(earproximityResult==2){
            pendingtestList.add(ItemClass("Ear Proximity", R.drawable.test_ear_proximity))
        }

        if(lightSensorResult==2){
            pendingtestList.add(ItemClass("Light Sensor", R.drawable.test_light_sensor))
        }

        if(vibrationResult==2){
            pendingtestList.add(ItemClass("Vibration", R.drawable.test_vibration))
        }

        if(wifiResult==2){
            pendingtestList.add(ItemClass("Wifi", R.drawable.test_wifi))
        }

        if(bluetoothResult==2){
            pendingtestList.add(ItemClass("Bluetooth", R.drawable.ic_bluetoothtest))
        }

        if(volumeUpResult==2){
            pendingtestList.add(ItemClass("VolumeUp", R.drawable.test_volume_up))
        }

        if( volumeDownResult==2){
            pendingtestList.add(ItemClass("Volume Down", R.drawable.test_volume_down))
        }

        // Three columns: eleven pending checks would fill four rows, the last holding two items.
        rv_list!!.layoutManager = GridLayoutManager(this, 3)
        // The adapter gets the same list instance that was just filled, so it shows exactly the
        // pending entries gathered above.
        adapter = AdapterClass(this, pendingtestList)
        rv_list.adapter = adapter

        // Opens TestListActivity and closes the dialog. Any exception from starting the activity
        // is printed, and the dismiss after the try still closes the dialog.
        button_yes.setOnClickListener {

            try {
                startActivity(Intent(this, TestListActivity::class.java))
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }

        // Closes the dialog without navigating anywhere. The dismiss is repeated after the try for
        // the same reason as on the yes button.
        button_no.setOnClickListener {

            try {
                dialog.dismiss()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Clears the static reference set in SetView, so the companion no longer points at this
     * destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        test_report_activity = null
    }

    /**
     * Stored results are read again on each return to the front, so results saved while another
     * screen was showing appear here. Ads are reloaded on each resume too.
     */
    override fun onResume() {
        super.onResume()
        SetTestIcon()
        AdMobConsent()
    }

    /**
     * Loads the banner and builds a new interstitial manager. Since this runs on every resume,
     * each pass replaces the previous manager.
     */
    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        // The banner goes into the ad_layout container from the screen's layout, so that view must
        // exist in activity_test_report.
        val rootLayout: RelativeLayout = findViewById(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this, rootLayout)
    }

    /**
     * Both outcomes the manager reports call BackScreen. A back press that went through the ad
     * still closes this screen whether the ad succeeded or failed.
     */
    private fun LoadInterstitialAd() {
        interstitialAdManager =
            object : MyInterstitialAdsManager(this) {

                override fun onSuccessInterstitialAd() {
                    BackScreen()
                }

                override fun onFailedInterstitialAd() {
                    BackScreen()
                }
            }

    }
    /**
     * super.onBackPressed is not called, so closing is always left to BackScreen. It is reached
     * directly when the shared ad flag is off or no manager exists, or through the manager's
     * callbacks when the ad is shown.
     */
    override fun onBackPressed() {
        if (EUGeneralHelper.is_show_interstitial_ad) {
            if (interstitialAdManager != null)
                interstitialAdManager!!.ShowInterstitialAd(this)
            else BackScreen()
        } else BackScreen()
        // Runs on every back press, right after either path, to suppress the default transition
        // animation.
        overridePendingTransition(0, 0)
    }

    /**
     * Sets the shared open-ad flag to true before finishing, then disables the exit transition. It
     * is internal and is called from the interstitial callbacks as well as from onBackPressed.
     */
    internal fun BackScreen() {
        EUGeneralHelper.is_show_open_ad=true
        finish()
        overridePendingTransition(0, 0)
    }


    /**
     * Each launcher below starts one test activity with a plain intent and no extras. When that
     * activity finishes, onResume redraws the rows from the stored results.
     */
    private fun TestDisplayScreen(){
        val intent = Intent(this, TestDisplayActivity::class.java)
        startActivity(intent)
    }

    private fun TestFlashScreen(){
        val intent = Intent(this, TestFlashActivity::class.java)
        startActivity(intent)
    }

    private fun TestLoudSpeakerScreen(){
        val intent = Intent(this, TestLoudSpeakerActivity::class.java)
        startActivity(intent)
    }

    private fun TestEarSpeakerScreen(){
        val intent = Intent(this, TestEarSpeakerActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reached only after the proximity feature check in the row's click handler.
     */
    private fun TestEarProximityScreen(){
        val intent = Intent(this, TestEarProximityActivity::class.java)
        startActivity(intent)
    }

    private fun TestLightSensorScreen(){
        val intent = Intent(this, TestLightSensorActivity::class.java)
        startActivity(intent)
    }

    private fun TestVibrationScreen(){
        val intent = Intent(this, TestVibrationActivity::class.java)
        startActivity(intent)
    }

    private fun TestBluetoothScreen(){
        val intent = Intent(this, TestBluetoothActivity::class.java)
        startActivity(intent)
    }

    private fun TestWifiScreen(){
        val intent = Intent(this, TestWifiActivity::class.java)
        startActivity(intent)
    }

    private fun TestVolumeUpScreen(){
        val intent = Intent(this, TestVolumeUpActivity::class.java)
        startActivity(intent)
    }

    /**
     * The volume-down launcher follows the same pattern as the others, starting its test screen
     * above this one.
     */
    private fun TestVolumeDownScreen(){
        val intent = Intent(this, TestVolumeDownActivity::class.java)
        startActivity(intent)
    }
}
