/*
 * Drives each info screen of the app end to end under Robolectric, starting from the home screen's
 * tiles and checking the text that each screen renders from faked system services. Most tests
 * first set up shadows for the build, battery, cameras, telephony, sensors, display, memory,
 * thermal zones or network. They then call open(), which clicks a tile on a fresh home activity
 * and builds the started activity from the intent it fired. Screens that show lists are flattened
 * by rows() into "name=value" strings. Static state that a test changes, the thermal directory and
 * SDK_INT, is restored after every test so later tests start from defaults.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods
import devlight.io.library.ArcProgressStackView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit
import android.os.BatteryManager as B

/**
 * The Robolectric runner gives each test a simulated Android framework, so system services can be
 * faked through their shadows.
 */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    /**
     * Gives the thermal test a scratch directory that JUnit deletes after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * All tests share the application context, so shadows set on its services are also what the
     * activities read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Tests point Methods.thermalDir at temporary folders and overwrite SDK_INT through sdk(), so
     * both statics are put back to the real sysfs path and the runner's own API level after every
     * test.
     */
    @After fun resetThermalDir() { Methods.thermalDir = File("/sys/class/thermal"); sdk(RuntimeEnvironment.getApiLevel()) }

    /** Runs the app as on a device of another API level. */
    private fun sdk(level: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)

    /**
     * Grants the whole all_permissions_33 set at once, because the camera, memory, SIM and
     * Bluetooth tiles open nothing until the app holds them.
     */
    private fun grant() = shadowOf(app).grantPermissions(*PermissionClass.all_permissions_33)

    /**
     * setup() runs create, start and resume, so the tiles are clickable when this returns.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The tile click must start exactly the activity T, or the assertion fails. prep receives the
     * instance after it is built but before setup(), so a test can configure the system-service
     * shadows that onCreate reads. Only then does setup() run the lifecycle. Each call builds a
     * new home activity, which lets one test open the same screen twice with different fakes.
     */
    private inline fun <reified T : Activity> open(tile: Int, prep: (T) -> Unit = {}): T {
        val home = home()
        home.findViewById<View>(tile).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(T::class.java.name, next.component!!.className)
        val c = Robolectric.buildActivity(T::class.java, next)
        prep(c.get())
        return c.setup().get()
    }

    /**
     * Reads several TextViews in the order of the ids given, so a whole screen can be checked with
     * one list comparison.
     */
    private fun Activity.text(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /**
     * Runs whatever is queued on the main looper, such as broadcast deliveries, before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The adapter is cast to a holder type the compiler cannot check, which is why the warning is
     * suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(v: View): List<String> {
        // A plain layout is read child by child. A RecyclerView is read through its adapter
        // instead, creating and binding one holder per position with view type 0, so every item is
        // seen even if it would never be laid out on screen.
        if (v !is RecyclerView) return (0 until (v as ViewGroup).childCount).map { row(v.getChildAt(it)) }
        val a = v.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { val h = a.createViewHolder(v, 0); a.bindViewHolder(h, it); row(h.itemView) }
    }

    /**
     * Every list screen is expected to reuse the same row layout ids, so one reader serves the
     * camera, SIM, sensor, processor and thermal lists.
     */
    private fun row(v: View) = v.findViewById<TextView>(R.id.tv_cpu_feature_name).text.toString() + "=" +
            v.findViewById<TextView>(R.id.tv_cpu_feature_value).text

    /**
     * Shifting left by 30 turns gigabytes into bytes, so 4 becomes 4294967296. The screens are
     * expected to divide back to whole GB.
     */
    private fun ram(totalGb: Long, availGb: Long) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = totalGb shl 30; availMem = availGb shl 30 })

    /**
     * The xhdpi qualifier doubles dp to pixels, so the 360 by 640 dp screen is reported as 720 *
     * 1280.
     */
    @Test @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun deviceInfoShowsBuildFields() {
        // The model value is expected in both the model-number field and the model field.
        ShadowBuild.setBrand("Acme"); ShadowBuild.setModel("X1"); ShadowBuild.setManufacturer("Acme Inc")
        ShadowBuild.setBoard("board7"); ShadowBuild.setHardware("hw7")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val a = open<DeviceInfoActivity>(R.id.home_rel_device_info)
        assertEquals(listOf("Acme", "X1", "Acme Inc", "X1", "board7", "hw7", "a1b2", "720 * 1280 Pixels"),
            a.text(R.id.device_txt_brand_name, R.id.device_txt_model_number, R.id.device_txt_manufacturer, R.id.device_txt_model,
                R.id.device_txt_board, R.id.device_txt_hardware, R.id.device_txt_android_id,
                R.id.device_txt_screen_resolution))
    }

    @Test
    fun batteryInfoReadsStickyBroadcast() {
        // A sticky broadcast stays registered after it is sent, so the activity opened afterwards
        // can read it. Temperature is given in tenths of a degree, so 305 must be shown as 30.5
        // °C.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(B.EXTRA_LEVEL, 45).putExtra(B.EXTRA_SCALE, 100)
            .putExtra(B.EXTRA_STATUS, B.BATTERY_STATUS_CHARGING).putExtra(B.EXTRA_HEALTH, B.BATTERY_HEALTH_GOOD)
            .putExtra(B.EXTRA_PLUGGED, B.BATTERY_PLUGGED_USB).putExtra(B.EXTRA_TEMPERATURE, 305)
            .putExtra(B.EXTRA_VOLTAGE, 4100).putExtra(B.EXTRA_TECHNOLOGY, "Li-ion"))
        val a = open<BatteryInfoActivity>(R.id.home_rel_battery_info)
        assertEquals(listOf("45 %", "Charging", "Good", "USB", "30.5 °C", "4100 mV", "Li-ion"),
            a.text(R.id.battery_txt_level, R.id.battery_txt_status, R.id.battery_txt_health, R.id.battery_txt_power_source,
                R.id.battery_txt_temperature, R.id.battery_txt_voltage, R.id.battery_txt_technology))
    }

    /**
     * Builds camera characteristics with only the keys the camera screen reads. Focal length is
     * left unset when focal is null, so the screen can be checked to fall back to "-".
     */
    private fun camera(facing: Int, orientation: Int, flash: Boolean, focal: FloatArray?, vararg sizes: Size) =
        ShadowCameraCharacteristics.newCameraCharacteristics().also {
            val s = Shadow.extract<ShadowCameraCharacteristics>(it)
            val map = StreamConfigurationMapBuilder.newBuilder()
            // 0x21 is the raw format value used for JPEG output sizes, so these sizes are the ones
            // the screen sees as JPEG resolutions.
            for (size in sizes) map.addOutputSize(0x21, size) // BLOB: what getOutputSizes(ImageFormat.JPEG) reads
            s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
            s.set(CameraCharacteristics.LENS_FACING, facing)
            s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
            s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
            if (focal != null) s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, focal)
        }

    /**
     * The expected rows show that only the largest JPEG size is reported, with megapixels from
     * width times height. For example, 4000*3000 = 12,000,000 gives 12 MP and 1920*1080 =
     * 2,073,600 gives 2.1 MP.
     */
    @Test
    fun cameraInfoListsEachCamera() {
        grant()
        // Cameras are added in prep, before onCreate queries the CameraManager.
        val a = open<CameraInfoActivity>(R.id.home_rel_camera_info) {
            val cm = shadowOf(it.getSystemService(CameraManager::class.java))
            cm.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90, true, floatArrayOf(4.38f), Size(1280, 720), Size(4000, 3000)))
            cm.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270, false, null, Size(1920, 1080)))
        }
        assertEquals(listOf("Camera 0=Back", "Resolution=4000 * 3000 (12 MP)", "Flash Available=Yes", "Sensor Orientation=90°",
            "Focal Length=4.38 mm", "Camera 1=Front", "Resolution=1920 * 1080 (2.1 MP)", "Flash Available=No",
            "Sensor Orientation=270°", "Focal Length=-"), rows(a.findViewById(R.id.rv_camera_feature_list)))
    }

    /**
     * Without granted permissions, the camera, memory and SIM tiles must start nothing, while the
     * Bluetooth tile opens the system permission request for the full set.
     */
    @Test
    fun tilesWithoutPermissionOpenNothingAndBluetoothAsks() {
        val home = home()
        for (tile in intArrayOf(R.id.home_rel_camera_info, R.id.home_rel_memory_info, R.id.home_rel_sim_info))
            home.findViewById<View>(tile).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        home.findViewById<View>(R.id.home_rel_bluetooth_info).performClick()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).nextStartedActivity.action)
        val req = shadowOf(home).lastRequestedPermission
        assertEquals(PermissionClass.all_permissions_33.toList(), req.requestedPermissions.toList())
        // -1 is PERMISSION_DENIED for every entry, which must show the permission-denied dialog
        // rather than open the screen.
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { -1 })
        val d = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.lbl_permission_denied), d.findViewById<TextView>(R.id.dialog_conform_txt_header).text)
        grant()
        // IntArray defaults every entry to 0, which is PERMISSION_GRANTED. After grant(), the same
        // request code must now open the Bluetooth screen.
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        assertEquals(BluetoothInfoActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun memoryInfoRefreshesRamEachSecond() {
        grant()
        // With 4 GB total and 1 GB free, used is 3 GB, and the donut is expected at 3/4 = 75.
        ram(4, 1)
        // The shadow uses 4096-byte blocks. So 262144 blocks make 1 GB total, 196608 free blocks
        // make 768 MB, and the 65536 used blocks make 256 MB, which is 25 percent.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 196608, 196608)
        val a = open<MemoryInfoActivity>(R.id.home_rel_memory_info)
        val donut = a.findViewById<CircularProgressIndicator>(R.id.donut_ram_usage)
        assertEquals(listOf("Used:  3 GB", "Free:  1 GB", "Total:  4 GB"), a.text(R.id.tv_used_memory, R.id.tv_free_memory, R.id.tv_total_memory))
        assertEquals(75, donut.progress)
        assertEquals(listOf("Used:  256 MB", "Free:  768 MB", "Total:  1 GB"),
            a.text(R.id.tv_used_intmemory, R.id.tv_free_intmemory, R.id.tv_total_intmemory))
        assertEquals(25, a.findViewById<CircularProgressIndicator>(R.id.donut_internal_storage).progress)
        // Changing free memory to 2 GB and advancing the clock by one second must repaint the RAM
        // fields to 2 GB used and 50 percent. This shows the screen polls on a one-second timer.
        ram(4, 2)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("Used:  2 GB", "Free:  2 GB"), a.text(R.id.tv_used_memory, R.id.tv_free_memory))
        assertEquals(50, donut.progress)
        // A second activity is opened and destroyed. After another second, its text must still
        // show the earlier value, so destruction has to stop the periodic refresh.
        val c = Robolectric.buildActivity(MemoryInfoActivity::class.java).setup()
        c.pause().stop().destroy()
        ram(4, 1)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("Used:  2 GB"), c.get().text(R.id.tv_used_memory))
    }

    /**
     * Fills the telephony shadow with one value for every row of the SIM screen. When refused is
     * true, the shadow is told that read-phone-state is not held, so permission-guarded reads are
     * denied.
     */
    private fun sim(a: Activity, refused: Boolean) = shadowOf(a.getSystemService(TelephonyManager::class.java)).run {
        setSimState(TelephonyManager.SIM_STATE_READY); setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        setSimOperatorName("Acme Tel"); setSimCountryIso("in"); setNetworkOperator("40410")
        setNetworkType(TelephonyManager.NETWORK_TYPE_LTE); setIsNetworkRoaming(true); setSimSerialNumber("8991")
        setLine1Number("+15550100"); setDeviceId(0, "3512"); setDeviceId(1, "3598"); setReadPhoneStatePermission(!refused)
    }

    @Test
    fun simInfoShowsTelephonyValuesAndDashWhereRefused() {
        grant()
        val head = listOf("SIM State=Ready", "Phone Type=GSM", "Operator Name=Acme Tel", "Country ISO=IN", "Network Operator Code=40410")
        var a = open<SIMInfoActivity>(R.id.home_rel_sim_info) { sim(it, false) }
        assertEquals(head + listOf("Network Type=4G (LTE)", "Roaming=Yes", "SIM Serial No=8991", "Phone Number=+15550100",
            "IMEI 1=3512", "IMEI 2=3598"), rows(a.findViewById(R.id.sim_ll_info)))
        // With the permission refused, network type, serial, phone number and both IMEIs must show
        // "-". State, operator, country and roaming must still be read.
        a = open<SIMInfoActivity>(R.id.home_rel_sim_info) { sim(it, true) }
        assertEquals(head + listOf("Network Type=-", "Roaming=Yes", "SIM Serial No=-", "Phone Number=-", "IMEI 1=-", "IMEI 2=-"),
            rows(a.findViewById(R.id.sim_ll_info)))
    }

    @Test
    fun simInfoShowsEachOfTwoSimsUnderItsOwnHeading() {
        grant()
        val a = open<SIMInfoActivity>(R.id.home_rel_sim_info) {
            sim(it, false)
            // Each subscription gets its own TelephonyManager under ids 7 and 8, with slots 0 and
            // 1. The screen must therefore look up each SIM by subscription id, not by slot
            // number.
            val subs = listOf("Acme Tel" to "+15550100", "Beta Mobile" to "+15550199").mapIndexed { slot, (name, number) ->
                val stm = Shadow.newInstanceOf(TelephonyManager::class.java)
                shadowOf(stm).run { setSimState(TelephonyManager.SIM_STATE_READY); setSimOperatorName(name); setLine1Number(number) }
                shadowOf(it.getSystemService(TelephonyManager::class.java)).setTelephonyManagerForSubscriptionId(slot + 7, stm)
                SubscriptionInfoBuilder.newBuilder().setId(slot + 7).setSimSlotIndex(slot).buildSubscriptionInfo()
            }
            shadowOf(it.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(subs)
        }
        // IMEIs come from the main manager's per-slot device ids set in sim(). Rows are filtered
        // to the per-SIM headings so the comparison ignores any other rows.
        assertEquals(listOf("SIM 1=Ready", "Operator Name=Acme Tel", "Phone Number=+15550100", "IMEI=3512",
            "SIM 2=Ready", "Operator Name=Beta Mobile", "Phone Number=+15550199", "IMEI=3598"),
            rows(a.findViewById(R.id.sim_ll_info)).filter { it.substringBefore('=') in setOf("SIM 1", "SIM 2", "Operator Name", "Phone Number", "IMEI") })
    }

    private fun sensor(type: Int, name: String) = ShadowSensor.newInstance(type).also { shadowOf(it).setName(name) }

    @Test
    fun sensorsListShowsEverySensorAndCount() {
        // Sensors are added in prep so that they are registered before the activity lists them in
        // onCreate.
        val a = open<SensorsListActivity>(R.id.home_rel_sensors_info) {
            val sm = shadowOf(it.getSystemService(SensorManager::class.java))
            sm.addSensor(sensor(Sensor.TYPE_ACCELEROMETER, "Accel")); sm.addSensor(sensor(Sensor.TYPE_GYROSCOPE, "Gyro"))
        }
        // Each row pairs a sensor name with its numeric type constant: accelerometer is 1 and
        // gyroscope is 4. A toast must report the count.
        assertEquals("2 sensors available", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Accel=1", "Gyro=4"), rows(a.findViewById(R.id.rv_sensors_list)))
    }

    @Test
    fun displayInfoShowsMetrics() {
        // At 400 dpi on both axes, the panel is 2.7 by 5.85 inches. Its diagonal is the square
        // root of 41.5125, which is about 6.44 inches.
        shadowOf(ShadowDisplay.getDefaultDisplay()).run {
            setRealWidth(1080); setRealHeight(2340); setDensityDpi(440); setXdpi(400f); setYdpi(400f)
        }
        val a = open<DisplayInfoActivity>(R.id.home_rel_display_info)
        assertEquals(listOf("1080 * 2340 Pixels", "440 dpi", "xxhdpi", "60 Hz", "6.44 inches", "400 * 400 dpi"),
            a.text(R.id.display_txt_resolution, R.id.display_txt_density, R.id.display_txt_density_bucket,
                R.id.display_txt_refresh_rate, R.id.display_txt_physical_size, R.id.display_txt_xy_dpi))
    }

    @Test
    fun availableFeaturesFollowSystemFeatures() {
        // The feature rows must reflect PackageManager answers. A feature set to false must be
        // shown as "Not supported".
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, false)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WIFI, true)
        net(ConnectivityManager.TYPE_MOBILE)
        val a = open<AvailableFeaturesActivity>(R.id.home_rel_mobile_features)
        assertEquals(listOf("Available", "Not supported", "Available"),
            a.text(R.id.features_txt_nfc, R.id.features_txt_consumer_ir, R.id.features_txt_wifi))
    }

    @Test
    fun processorInfoShowsCpuRowsAndRamArc() {
        // With 8 GB total and 2 GB available, 6 GB is counted as used by the system and apps. The
        // single arc model must be at 6/8 = 75.
        ram(8, 2)
        val a = open<ProcessorInfoActivity>(R.id.home_rel_processor_info)
        assertEquals(listOf("6 GB", "2 GB", "8 GB"), a.text(R.id.processor_txt_system_apps_memory,
            R.id.processor_txt_available_ram, R.id.processor_txt_total_ram_space))
        assertEquals(75f, a.findViewById<ArcProgressStackView>(R.id.arc_ram).models.single().progress, 0f)
        val rows = rows(a.findViewById(R.id.rv_processor_feature_list))
        // CPU rows come from the host's /proc/cpuinfo. The check therefore depends on whether that
        // file is readable on the machine running the test.
        if (File("/proc/cpuinfo").canRead()) assertTrue(rows.contains("Processor=0")) else assertTrue(rows.isEmpty())
    }

    @Test
    fun bluetoothInfoTurnOnButton() {
        grant()
        val bt = BluetoothAdapter.getDefaultAdapter()
        // The adapter starts disabled so the Turn on button is visible. The name is set through
        // the real adapter API rather than the shadow.
        shadowOf(bt).run { setEnabled(false); setAddress("00:11:22:33:44:55") }
        bt.name = "Pixel"
        val a = open<BluetoothInfoActivity>(R.id.home_rel_bluetooth_info)
        assertEquals(listOf("Off", "Pixel", "00:11:22:33:44:55", "Off"),
            a.text(R.id.bluetooth_txt_state, R.id.bluetooth_txt_name, R.id.bluetooth_txt_address, R.id.bluetooth_txt_discovery))
        val btn = a.findViewById<Button>(R.id.btn_bluetooth_on_off)
        assertEquals("Turn on Bluetooth", btn.text)
        btn.performClick()
        // Tapping the button must ask the system to enable Bluetooth through an activity started
        // for a result.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.action)
        shadowOf(bt).setEnabled(true)
        // The adapter is enabled before RESULT_OK is delivered, because the screen re-reads the
        // adapter when the result arrives and must then show On and hide the button.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("On"), a.text(R.id.bluetooth_txt_state))
        assertEquals(View.GONE, btn.visibility)
    }

    @Test
    fun bluetoothInfoBelowApi31NeedsNoConnectPermission() {
        // At API 30 no permission is granted, yet state and address must still show. Below API 31
        // the screen must not require the Bluetooth connect permission.
        sdk(30)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).run { setEnabled(true); setAddress("00:11:22:33:44:55") }
        val a = open<BluetoothInfoActivity>(R.id.home_rel_bluetooth_info)
        assertEquals(listOf("On", "00:11:22:33:44:55"), a.text(R.id.bluetooth_txt_state, R.id.bluetooth_txt_address))
    }

    @Test
    fun bluetoothStateReceiverFollowsAdapter() {
        grant()
        val bt = shadowOf(BluetoothAdapter.getDefaultAdapter())
        bt.setEnabled(true)
        val a = open<BluetoothInfoActivity>(R.id.home_rel_bluetooth_info)
        val btn = a.findViewById<Button>(R.id.btn_bluetooth_on_off)
        assertEquals(listOf("On"), a.text(R.id.bluetooth_txt_state))
        assertEquals(View.GONE, btn.visibility)
        // The adapter is switched off and then on again. Each time, a state-changed broadcast must
        // update the label and toggle the button, with idle() delivering the broadcast on the main
        // looper first.
        for ((state, text, shown) in listOf(Triple(BluetoothAdapter.STATE_OFF, "Off", View.VISIBLE), Triple(BluetoothAdapter.STATE_ON, "On", View.GONE))) {
            bt.setEnabled(state == BluetoothAdapter.STATE_ON)
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
            idle()
            assertEquals(listOf(text), a.text(R.id.bluetooth_txt_state))
            assertEquals(shown, btn.visibility)
        }
    }

    @Test
    fun osInfoCheckUpdateOpensUpdateSettingsOrSettings() {
        ShadowBuild.setVersionRelease("15"); ShadowBuild.setId("AP4A.250105"); ShadowBuild.setVersionSecurityPatch("2025-01-05")
        val a = open<OSInfoActivity>(R.id.home_rel_os_info)
        assertEquals(listOf("15", "35", "AP4A.250105", "2025-01-05"),
            a.text(R.id.os_txt_version_code, R.id.os_txt_api_level, R.id.os_txt_build_id, R.id.os_txt_security_patch))
        // The first pass has nothing resolving the system-update action, so the dialog's yes
        // button must fall back to general settings. The second pass registers a resolver, so the
        // update settings screen must be opened. In both passes the dialog has to close.
        for (action in listOf(Settings.ACTION_SETTINGS, Settings.ACTION_SYSTEM_UPDATE_SETTINGS)) {
            if (action == Settings.ACTION_SYSTEM_UPDATE_SETTINGS) shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(action), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Update" } })
            a.findViewById<View>(R.id.btn_check_update).performClick()
            val d = ShadowDialog.getLatestDialog()
            assertEquals("OS Update", d.findViewById<TextView>(R.id.dialog_conform_txt_header).text)
            d.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
            assertEquals(action, shadowOf(a).nextStartedActivity.action)
            assertFalse(d.isShowing)
        }
    }

    @Test
    fun osInfoNamesTheRunningLevel() {
        // The version name and SDK line must follow SDK_INT at run time, so level 34 must be named
        // UPSIDE_DOWN_CAKE.
        sdk(34)
        val a = open<OSInfoActivity>(R.id.home_rel_os_info)
        assertEquals(listOf("UPSIDE_DOWN_CAKE", "SDK Version : 34"), a.text(R.id.os_txt_version_name, R.id.os_txt_sdk_version))
    }

    @Test
    fun thermalInfoListsZonesOrNoData() {
        // Each zone folder gets a type file and a temp file holding millidegrees. So 45000 must be
        // shown as 45.0 °C and 31500 as 31.5 °C.
        for ((zone, type, temp) in listOf(Triple("thermal_zone0", "cpu", "45000"), Triple("thermal_zone1", "battery", "31500"))) {
            tmp.newFolder("zones", zone).let { File(it, "type").writeText("$type\n"); File(it, "temp").writeText("$temp\n") }
        }
        Methods.thermalDir = File(tmp.root, "zones")
        var a = open<ThermalInfoActivity>(R.id.home_rel_thermal_info)
        assertEquals(View.GONE, a.findViewById<View>(R.id.lbl_nodata).visibility)
        assertEquals(listOf("cpu=45.0 °C", "battery=31.5 °C"), rows(a.findViewById(R.id.rv_thermal_list)))
        // An empty thermal directory must hide the list and show the no-data label.
        Methods.thermalDir = tmp.newFolder("empty")
        a = open<ThermalInfoActivity>(R.id.home_rel_thermal_info)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lbl_nodata).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rv_thermal_list).visibility)
    }

    /**
     * A null type clears the active network, which the screen must report as disconnected. Any
     * other type installs a connected network of that type.
     */
    private fun net(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })

    /**
     * Shared between the Wi-Fi and mobile tests so that both check the same five fields in the
     * same order.
     */
    private val netIds = intArrayOf(R.id.network_info_txt_connection_status, R.id.network_info_txt_data_type,
        R.id.network_info_txt_network_type, R.id.network_info_txt_ssid, R.id.network_info_txt_link_speed)

    @Test
    fun networkInfoOnWifi() {
        // On Wi-Fi, the SSID is expected back in quotes and the link speed in Mbps, both read from
        // the WifiManager connection info set in prep.
        net(ConnectivityManager.TYPE_WIFI)
        val a = open<NetworkInfoActivity>(R.id.home_rel_network_info) {
            shadowOf(it.getSystemService(WifiManager::class.java)).setConnectionInfo(
                ShadowWifiInfo.newInstance().also { w -> shadowOf(w).run { setSSID("Home"); setLinkSpeed(72) } })
        }
        assertEquals(listOf("Connected", "Wi-Fi", "Wi-Fi", "\"Home\"", "72 Mbps"), a.text(*netIds))
    }

    @Test
    fun networkInfoOnMobileAndOffline() {
        net(ConnectivityManager.TYPE_MOBILE)
        var a = open<NetworkInfoActivity>(R.id.home_rel_network_info)
        // On mobile data, the Wi-Fi-only fields (SSID and link speed) must show "Unavailable".
        assertEquals(listOf("Connected", "Mobile network", "Mobile network", "Unavailable", "Unavailable"), a.text(*netIds))
        net(null)
        a = open<NetworkInfoActivity>(R.id.home_rel_network_info)
        // With no active network, the IP address, data type and network type must all fall back to
        // "Unavailable".
        assertEquals(listOf("Disconnected", "Unavailable", "Unavailable", "Unavailable"),
            a.text(R.id.network_info_txt_connection_status, R.id.network_info_txt_ip_address,
                R.id.network_info_txt_data_type, R.id.network_info_txt_network_type))
    }
}
