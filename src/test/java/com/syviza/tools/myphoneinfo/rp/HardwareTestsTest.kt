/*
 * Opens each hardware test screen from its row on the test report under Robolectric. It checks
 * what the screen does to the device shadows and which result it stores. open builds the report,
 * clicks a row and builds the activity that click started. It keeps the report controller in
 * report, so shown can resume it and read the label the stored result produced. Sensors, the
 * camera torch, the vibrator, key presses and Bluetooth and Wi-Fi broadcasts are faked through
 * shadows. The later tests build single screens directly to cover thresholds, colour cycles and
 * receiver states in detail.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HardwareTestsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built over the same application the screens write to, so its reads see the results they
     * stored.
     */
    private val prefs = SavePreferenceClass(app)
    /**
     * Set by open and read by shown, so shown can only be called after open in the same test.
     */
    private lateinit var report: ActivityController<TestReportActivity>

    @Before
    fun setUp() {
        val made = ArrayList<ShadowMediaPlayer>()
        // Collects the shadow of every MediaPlayer the screens create.
        ShadowMediaPlayer.setCreateListener { _, sp -> made += sp }
        // Once a source is set, a call in the wrong state throws as on a device (the shadow's own create() is spared).
        ShadowMediaPlayer.setMediaInfoProvider {
            made.forEach { it.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
            // Every source reports a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.MediaInfo(1000, 0)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun s(id: Int) = app.getString(id)
    /**
     * Resource id the image view's current drawable was loaded from, compared with R.drawable
     * values.
     */
    private fun res(v: ImageView) = shadowOf(v.drawable).createdFromResId
    private fun <T : Activity> build(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun open(row: Int): Activity {
        report = Robolectric.buildActivity(TestReportActivity::class.java).setup()
        report.get().findViewById<View>(row).performClick()
        val i = shadowOf(report.get()).nextStartedActivity
        // The activity class is taken from the started intent, so any screen a row opens can be
        // built with that same intent.
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    }

    /**
     * The report is paused and resumed before the label is read, so the label reflects the result
     * the test screen stored.
     */
    private fun shown(text: Int) = report.pause().resume().get().findViewById<TextView>(text).text.toString()

    // Opens the screen twice from its row: pass on the first, fail on the second, each read back on the report.
    private fun passFail(row: Int, text: Int, check: (Activity) -> Unit) {
        for (ok in listOf(true, false)) {
            val a = open(row)
            check(a)
            // Success and failure each store their result and finish the screen.
            a.findViewById<View>(if (ok) R.id.ll_success else R.id.ll_failure).performClick()
            assertTrue(a.isFinishing)
            assertEquals(s(if (ok) R.string.lbl_checked else R.string.lbl_not_working), shown(text))
        }
    }

    private fun sensor(type: Int): Sensor {
        val sm = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The sensor has to be registered before the screen that listens for it is built.
        return ShadowSensor.newInstance(type).also { shadowOf(sm).addSensor(it) }
    }

    private fun feed(s: Sensor, v: Float) {
        val sm = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The event carries a single value, which the proximity and light screens read.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(floatArrayOf(v)).build())
    }

    private fun send(action: String, key: String, state: Int?) {
        // A null state leaves the extra out entirely, to test how receivers handle a missing
        // value; idling lets the receiver run before the next assertion.
        app.sendBroadcast(Intent(action).apply { if (state != null) putExtra(key, state) })
        idle()
    }

    /**
     * Returns whether the activity handled the event; the volume tests require true.
     */
    private fun key(a: Activity, code: Int, action: Int = KeyEvent.ACTION_DOWN) = a.dispatchKeyEvent(KeyEvent(action, code))

    @Test
    fun displayTest() = passFail(R.id.rel_display_test_label, R.id.text_display_test_label) { a ->
        a.findViewById<View>(R.id.btnNext).performClick()
        // Next starts the full-screen colour test and switches the screen from the next panel to
        // the result panel.
        assertEquals(TestDisplayFullActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_next).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_screen).visibility)
    }

    @Test
    fun flashlightTest() {
        // Camera "0" reports a flash and the flash feature is declared, so the flashlight screen
        // can turn the torch on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val cc = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        val cm = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(cm).addCamera("0", cc)
        passFail(R.id.rel_flashlight_test_label, R.id.text_flashlight_test_label) {
            assertTrue(shadowOf(cm).getTorchMode("0"))
            assertNull(ShadowToast.getLatestToast())
        }
        // A fresh screen turns the torch on when built and off when destroyed.
        val f = Robolectric.buildActivity(TestFlashActivity::class.java).setup()
        assertTrue(shadowOf(cm).getTorchMode("0"))
        f.destroy()
        assertFalse(shadowOf(cm).getTorchMode("0"))
    }

    @Test
    fun loudSpeakerTest() = passFail(R.id.rel_loudspeaker_test_label, R.id.text_loudspeaker_test_label) { a ->
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((a as TestLoudSpeakerActivity).media).state)
    }

    @Test
    fun loudSpeakerBackClosesAfterTheAd() {
        val a = build(TestLoudSpeakerActivity::class.java)
        // With no ad loaded, a back press down and up finishes the screen at once.
        key(a, KeyEvent.KEYCODE_BACK)
        key(a, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP)
        assertTrue(a.isFinishing)
        // An ad that is showing: the screen waits until it is dismissed.
        val b = build(TestLoudSpeakerActivity::class.java)
        var shown: FullScreenContentCallback? = null
        // Puts a fake ad into the manager's private interstitialAd field by reflection, so
        // renaming that field breaks this test; the fake shows nothing and keeps the callback it
        // is given.
        MyInterstitialAdsManager::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
            .set(b.interstitialAdManager, object : InterstitialAd() {
                override fun show(activity: Activity) {}
                override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { shown = callback }
            })
        // The recorded callback is the one ShowInterstitialAd installs, so calling its dismissal
        // runs onSuccessInterstitialAd, which in this screen finishes it.
        b.onBackPressed()
        assertFalse(b.isFinishing)
        shown!!.onAdDismissedFullScreenContent()
        assertTrue(b.isFinishing)
    }

    @Test
    fun earSpeakerTestPlaysOnVoiceCallStream() = passFail(R.id.rel_ear_speaker_test_label, R.id.text_ear_speaker_test_label) { a ->
        val player = (a as TestEarSpeakerActivity).media!!
        assertTrue(player.isPlaying)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        // The ear speaker plays on the voice-call stream, which Android routes to the earpiece.
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(player).theAudioStreamType)
    }

    @Test
    fun earProximityTest() {
        report = Robolectric.buildActivity(TestReportActivity::class.java).setup()
        report.get().findViewById<View>(R.id.rel_ear_proximity_test_label).performClick()
        // With no proximity feature and no sensor, the row only shows this toast and opens
        // nothing.
        assertEquals("Proximity sensor was not work in this device..", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(report.get()).nextStartedActivity)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true)
        val p = sensor(Sensor.TYPE_PROXIMITY)
        passFail(R.id.rel_ear_proximity_test_label, R.id.text_ear_proximity_test_label) { a ->
            feed(p, 0f)
            assertEquals(R.drawable.ic_earproximity_image_detected, res(a.findViewById(R.id.imgEarProximityImage)))
        }
    }

    @Test
    fun lightSensorTest() {
        val l = sensor(Sensor.TYPE_LIGHT)
        passFail(R.id.rel_lightsensor_test_label, R.id.text_lightsensor_test_label) { a ->
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.hint_text).visibility)
            feed(l, 123.5f)
            // A reading of 123.5 appears as "123.5 lx".
            assertEquals("123.5 lx", a.findViewById<TextView>(R.id.txtLightValue).text.toString())
        }
        Robolectric.buildActivity(TestLightSensorActivity::class.java).setup().destroy()
        // Destroying the screen clears its static instance reference.
        assertNull(TestLightSensorActivity.test_lightsensor_activity)
    }

    @Test
    fun vibrationTest() {
        val v = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        passFail(R.id.rel_vibration_test_label, R.id.text_vibration_test_label) { assertTrue(v.isVibrating) }
        // Vibration has ended once both runs are over.
        assertFalse(v.isVibrating)
    }

    @Test
    fun bluetoothTest() {
        val a = open(R.id.rel_bluetooth_test_label)
        assertEquals(s(R.string.bluetooth_test_start), TestBluetoothActivity.BluetoothStatus!!.text.toString())
        // After 1000 ms the screen asks to turn Bluetooth on, and only that request has started so
        // far.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).nextStartedActivity.action)
        assertNull(shadowOf(a).nextStartedActivity)
        // Two seconds later it asks to turn Bluetooth off.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISABLE, shadowOf(a).nextStartedActivity.action)
        // A turning-on broadcast counts as a pass: the passed image, the Done button, the passed
        // text, and Checked on the report.
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON)
        assertEquals(R.drawable.ic_bluetooth_passed, res(a.findViewById(R.id.imgBluetoothImage)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnDone).visibility)
        assertEquals(s(R.string.test_passed), TestBluetoothActivity.BluetoothStatus!!.text.toString())
        assertEquals(s(R.string.lbl_checked), shown(R.id.text_bluetooth_test_label))
        // With no Bluetooth support the screen starts no request even after 3000 ms.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val none = build(TestBluetoothActivity::class.java)
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(none).nextStartedActivity)
    }

    @Test
    fun wifiTest() {
        val a = open(R.id.rel_wifi_test_label)
        // After 1000 ms the Wi-Fi screen opens the internet connectivity settings panel.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(a).nextStartedActivity.action)
        // Enabling counts as a pass and is stored as Checked.
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING)
        assertEquals(R.drawable.ic_wifi_passed, res(a.findViewById(R.id.imgWifiImage)))
        assertEquals(s(R.string.wifi_connected), a.findViewById<TextView>(R.id.txtWifiStatus1).text.toString())
        assertEquals(s(R.string.lbl_checked), shown(R.id.text_wifi_test_label))
        // A later unknown state overrides it: the failed image, red text, Done hidden, and Not
        // working on the report.
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
        assertEquals(R.drawable.ic_wifi_failed, res(a.findViewById(R.id.imgWifiImage)))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnDone).visibility)
        assertEquals(s(R.string.test_failed), a.findViewById<TextView>(R.id.txtWifiStatus).text.toString())
        assertEquals(app.getColor(R.color.Red), a.findViewById<TextView>(R.id.txtWifiStatus1).currentTextColor)
        assertEquals(s(R.string.lbl_not_working), shown(R.id.text_wifi_test_label))
    }

    @Test
    fun volumeUpTest() = passFail(R.id.rel_volumeup_test_label, R.id.text_volumeup_test_label) { a ->
        assertTrue(key(a, KeyEvent.KEYCODE_VOLUME_UP))
        // The handled key switches to the active image.
        assertEquals(R.drawable.ic_volume_up_image_active, res(a.findViewById(R.id.imgVolumeUpImage)))
    }

    @Test
    fun volumeDownTest() = passFail(R.id.rel_volumedown_test_label, R.id.text_volumedown_test_label) { a ->
        assertTrue(key(a, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(R.drawable.ic_volume_down_image_active, res(a.findViewById(R.id.imgVolumeDownImage)))
    }

    @Test
    fun displayFullCyclesColoursThenCloses() {
        val a = build(TestDisplayFullActivity::class.java)
        val main = a.findViewById<View>(R.id.relativeMain)
        // The screen starts black; each tap moves through white, red, green and blue, and the tap
        // after blue finishes it.
        assertEquals(Color.BLACK, (main.background as ColorDrawable).color)
        for (c in listOf(Color.WHITE, Color.RED, Color.GREEN, Color.BLUE)) {
            main.performClick()
            assertEquals(c, (main.background as ColorDrawable).color)
            assertFalse(a.isFinishing)
        }
        main.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun proximityAndLightReadings() {
        val p = sensor(Sensor.TYPE_PROXIMITY)
        val img = build(TestEarProximityActivity::class.java).findViewById<ImageView>(R.id.imgEarProximityImage)
        // Expected result for each reading: 4, -4 and 3 count as near, while 5, -5 and 100 count
        // as far.
        for ((v, near) in listOf(5f to false, 4f to true, -4f to true, -5f to false, 3f to true, 100f to false)) {
            feed(p, v)
            assertEquals(if (near) R.drawable.ic_earproximity_image_detected else R.drawable.ic_earproximity_image, res(img))
        }
        // No light sensor is registered in this test, so the screen hides the hint and reports the
        // missing sensor.
        val l = build(TestLightSensorActivity::class.java)
        assertEquals(View.GONE, l.findViewById<View>(R.id.hint_text).visibility)
        assertTrue(l.findViewById<TextView>(R.id.txtLightValue).text.startsWith("Your device doesn't have this sensor"))
    }

    @Test
    fun bluetoothReceiverStates() {
        val a = build(TestBluetoothActivity::class.java)
        val status = a.findViewById<TextView>(R.id.txtBluetoothStatus)
        // On, off and a missing state all leave the start text in place and the stored result at
        // 2.
        for (st in listOf(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF, null)) {
            send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, st)
            assertEquals(s(R.string.bluetooth_test_start), status.text.toString())
            assertEquals(2, prefs.getBluetoothResult(app))
        }
        // The raw value 4 is treated as a failure and stores 0.
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, 4)
        assertEquals(s(R.string.test_failed), status.text.toString())
        assertEquals(R.drawable.ic_bluetooth_failed, res(a.findViewById(R.id.imgBluetoothImage)))
        assertEquals(0, prefs.getBluetoothResult(app))
        // Turning off counts as a pass and stores 1, as turning on does in bluetoothTest.
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF)
        assertEquals(s(R.string.test_passed), status.text.toString())
        assertEquals(1, prefs.getBluetoothResult(app))
    }

    @Test
    fun wifiReceiverStates() {
        val a = build(TestWifiActivity::class.java)
        val status = a.findViewById<TextView>(R.id.txtWifiStatus)
        // Enabled and disabled leave the start text in place and the stored result at 2.
        for (st in listOf(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED)) {
            send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, st)
            assertEquals(s(R.string.wifi_test_start), status.text.toString())
            assertEquals(2, prefs.getWifiResult(app))
        }
        // Unlike in the Bluetooth receiver, a missing Wi-Fi state is a failure and stores 0.
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, null)
        assertEquals(s(R.string.test_failed), status.text.toString())
        assertEquals(0, prefs.getWifiResult(app))
        // Disabling is a pass and stores 1, as enabling is in wifiTest.
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING)
        assertEquals(s(R.string.test_passed), status.text.toString())
        assertEquals(1, prefs.getWifiResult(app))
    }

    @Test
    fun volumeKeysCountOnlyTheirOwnKey() {
        val v = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        for ((c, own, other) in listOf(
            Triple(TestVolumeUpActivity::class.java, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN),
            Triple(TestVolumeDownActivity::class.java, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP))) {
            val ctl = Robolectric.buildActivity(c).setup()
            val a = ctl.get()
            val img = a.findViewById<ImageView>(if (own == KeyEvent.KEYCODE_VOLUME_UP) R.id.imgVolumeUpImage else R.id.imgVolumeDownImage)
            // The image before any key press, which a key up must restore.
            val idle = res(img)
            // The other volume key changes nothing and does not vibrate.
            key(a, other)
            assertEquals(idle, res(img))
            assertFalse(v.isVibrating)
            key(a, own)
            // The screen's own key vibrates for 400 ms.
            assertEquals(400L, v.milliseconds)
            key(a, own, KeyEvent.ACTION_UP)
            assertEquals(idle, res(img))
            // Pausing the first screen comes before the second pass asserts that nothing is
            // vibrating.
            ctl.pause()
        }
    }
}
