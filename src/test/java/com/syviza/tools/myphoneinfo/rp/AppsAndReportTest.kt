/*
 * Drives the app's screens under Robolectric to check the app lists, the installed-app info
 * actions, the test report and test list screens, and how test results are stored. Each test
 * starts from a launcher screen and clicks views. It then uses next to follow the intent each
 * click started into the next activity, so screens are reached the way a user reaches them. reset
 * installs two fake packages and makes background tasks run inline, and rows lays out a
 * RecyclerView so its rows exist to be read.
 */
package com.syviza.tools.myphoneinfo.rp

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.classes.SavePreferenceClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class AppsAndReportTest {
    /**
     * These are getters, so each use resolves the current test's application and builds a fresh
     * preference wrapper over it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = SavePreferenceClass(app)

    @Before
    fun reset() {
        // Puts the shared static fields the screens read into a known state before every test.
        AppConstants.appsSelection = 1
        AppConstants.selected_package_info = null
        EUGeneralHelper.is_show_interstitial_ad = true
        EUGeneralHelper.is_show_open_ad = false
        // AsyncTasks now run at once on the calling thread, so lists built in the background are
        // ready when the screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // One package is flagged FLAG_SYSTEM and one has no flags, so the system and user tiles
        // each have exactly one known entry.
        install("com.demo.sys", "Sys One", ApplicationInfo.FLAG_SYSTEM)
        install("com.demo.user", "User One", 0)
    }

    private fun install(name: String, label: String, flags: Int) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = name
            versionName = "1.0"
            applicationInfo = ApplicationInfo().apply {
                // sourceDir is what the info screen shows as its path, asserted later as "Path:
                // /data/com.demo.user.apk".
                packageName = name; nonLocalizedLabel = label; this.flags = flags; sourceDir = "/data/$name.apk"
            }
        })
        val main = ComponentName(name, "$name.Main")
        // A launcher activity for each package gives the open action a component to start.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity, cls: Class<out Activity>): Activity {
        // nextStartedActivity removes the intent it returns, so each started activity is seen once
        // and a later call can return null.
        val i = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        // setup takes the activity through create, start and resume with the intent that started
        // it, then the main looper is idled so posted work finishes.
        return Robolectric.buildActivity(cls as Class<Activity>, i).setup().get().also { idle() }
    }

    private fun rows(rv: RecyclerView): List<View> {
        // Without an explicit measure and layout the RecyclerView creates no children; a 1080 by
        // 5000 pixel box leaves room for every row these tests expect.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun txt(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Gives the resource id the drawable was inflated from, which the assertions compare with
     * R.drawable values.
     */
    private fun res(d: Drawable?) = shadowOf(d).createdFromResId

    private fun appsList(tile: Int): Activity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(tile).performClick()
        return next(home, DeviceAppsActivity::class.java)
    }

    private fun appInfo(): Activity {
        val list = appsList(R.id.home_rel_user_app_info)
        rows(list.findViewById(R.id.rv_apps_list)).first { txt(it, R.id.app_row_txt_app_name) == "User One" }.performClick()
        return next(list, InstalledApkInfoActivity::class.java)
    }

    private fun confirm(a: Activity, row: Int): Intent? {
        a.findViewById<View>(row).performClick()
        // The click only opens a confirm dialog, and the intent starts after its yes button; the
        // result is null when nothing started.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        return shadowOf(a).nextStartedActivity
    }

    private fun fromStart(tile: Int, cls: Class<out Activity>): Activity {
        // The permissions are granted before the start screen is built, so a tile click is
        // expected to start its screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(tile).performClick()
        return next(start, cls)
    }

    /**
     * Stores one code for eleven tests; fingerprint is not among them, and the test list counts
     * these eleven.
     */
    private fun storeAll(code: Int) = pref.let { p ->
        listOf(p::setDisplayResult, p::setFlashlightResult, p::setLoudSpeakerResult, p::setEarSpeakerResult,
            p::setEarproximityResult, p::setLightSensorResult, p::setVibrationResult, p::setWifiResult,
            p::setBluetoothResult, p::setVolumeUpResult, p::setVolumeDownResult).forEach { it(app, code) }
    }

    @Test
    fun systemAndUserTilesListTheirAppsAndRowOpensAppInfo() {
        val sys = appsList(R.id.home_rel_system_app_info)
        assertEquals("System Apps", sys.findViewById<TextView>(R.id.toolbar_title).text)
        val sysNames = rows(sys.findViewById(R.id.rv_apps_list)).map { txt(it, R.id.app_row_txt_app_name) }
        // Other packages can be installed in the test environment, so names are filtered to the
        // demo labels before comparing.
        assertEquals(listOf("Sys One"), sysNames.filter { it.endsWith(" One") })
        val user = appsList(R.id.home_rel_user_app_info)
        assertEquals("User Apps", user.findViewById<TextView>(R.id.toolbar_title).text)
        val userRows = rows(user.findViewById(R.id.rv_apps_list))
        val userNames = userRows.map { txt(it, R.id.app_row_txt_app_name) }
        assertEquals(listOf("User One"), userNames.filter { it.endsWith(" One") })
        userRows.first { txt(it, R.id.app_row_txt_app_package_name) == "com.demo.user" }.performClick()
        val info = next(user, InstalledApkInfoActivity::class.java)
        // The row click stores the chosen package in a shared static before the info screen opens.
        assertEquals("com.demo.user", AppConstants.selected_package_info!!.packageName)
        assertEquals("User One", info.findViewById<TextView>(R.id.appname_tv).text)
        assertEquals("Path: /data/com.demo.user.apk", info.findViewById<TextView>(R.id.path_tv).text)
    }

    @Test
    fun appInfoOpenLaunchesAppAndUpdateOpensStorePage() {
        val info = appInfo()
        val open = confirm(info, R.id.open_rel)!!
        assertEquals(ComponentName("com.demo.user", "com.demo.user.Main"), open.component)
        val update = confirm(info, R.id.update_rel)!!
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("market://details?id=com.demo.user", update.dataString)
    }

    @Test
    fun appInfoUninstallYesStartsSystemUninstall() {
        val info = appInfo()
        info.findViewById<View>(R.id.uninstall_rel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to un-install this app?", dialog.findViewById<TextView>(R.id.dialog_conform_txt_message).text)
        // Answering no closes the dialog and starts nothing, which the null intent confirms before
        // the yes path is tried.
        dialog.findViewById<View>(R.id.dialog_conform_btn_no).performClick()
        assertNull(shadowOf(info).nextStartedActivity)
        val del = confirm(info, R.id.uninstall_rel)
        assertEquals(Intent.ACTION_DELETE, del?.action)
        assertEquals("package:com.demo.user", del?.dataString)
    }

    @Test
    fun testReportRowsShowStoredStatesAndPendingDialogOpensList() {
        // 1 marks a test as passed and 0 as failed; a test never stored reads as 2, the pending
        // state.
        pref.setDisplayResult(app, 1)
        pref.setFlashlightResult(app, 0)
        val report = fromStart(R.id.ll_test, TestReportActivity::class.java)
        // Returns the background resource, the icon resource (0 when the icon is hidden) and the
        // label for one row of the report.
        fun row(bg: Int, icon: Int, text: Int) = Triple(res(report.findViewById<View>(bg).background),
            report.findViewById<ImageView>(icon).let { if (it.visibility == View.VISIBLE) res(it.drawable) else 0 },
            report.findViewById<TextView>(text).text.toString())
        assertEquals(Triple(R.drawable.app_test_report_label_bg_selected, R.drawable.ic_test_done, "Checked"),
            row(R.id.rel_display_test_label, R.id.img_display_test_label, R.id.text_display_test_label))
        assertEquals(Triple(R.drawable.app_test_report_label_bg_selected_cancel, R.drawable.ic_test_fail, "Not working"),
            row(R.id.rel_flashlight_test_label, R.id.img_flashlight_test_label, R.id.text_flashlight_test_label))
        assertEquals(Triple(R.drawable.app_test_report_label_bg, 0, "Check"),
            row(R.id.rel_loudspeaker_test_label, R.id.img_loudspeaker_test_label, R.id.text_loudspeaker_test_label))
        report.findViewById<View>(R.id.img_testreport).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The pending list holds every test still at the unstored value, in report order; Display
        // and Flashlight are missing because they were stored, and fingerprint does not appear at
        // all.
        val pending = rows(dialog.findViewById(R.id.rv_list)).map { txt(it, R.id.txt_name) }
        assertEquals(listOf("Loud Speaker", "Ear Speaker", "Ear Proximity", "Light Sensor", "Vibration", "Wifi",
            "Bluetooth", "VolumeUp", "Volume Down"), pending)
        // Yes dismisses the dialog and then opens the test list.
        dialog.findViewById<View>(R.id.rl_yes).performClick()
        assertFalse(dialog.isShowing)
        next(report, TestListActivity::class.java)
    }

    @Test
    fun testListShowsRunTestsWithStatusAndColour() {
        pref.setDisplayResult(app, 1)
        pref.setFlashlightResult(app, 0)
        val list = fromStart(R.id.ll_testreport, TestListActivity::class.java)
        val r = rows(list.findViewById(R.id.rv_list))
        // Only tests with a stored result are listed: a pass shows "Working" and a fail shows "Not
        // working".
        assertEquals(listOf("Display" to "Working", "Flash" to "Not working"),
            r.map { txt(it, R.id.txt_name) to txt(it, R.id.txt_status) })
        // Row colours as the screen sets them: no_bg for the passed row and yes_bg for the failed
        // one.
        assertEquals(listOf(R.drawable.no_bg, R.drawable.yes_bg), r.map { res(it.findViewById<View>(R.id.rl_color).background) })
        assertEquals(listOf(R.drawable.ic_test_done, R.drawable.ic_test_fail), r.map { res(it.findViewById<ImageView>(R.id.img_tick).drawable) })
        // With only two of eleven tests run, the note reports an incomplete run and the no-test
        // view stays hidden.
        assertEquals("You didn't perform all test!", list.findViewById<TextView>(R.id.txt_note).text)
        assertEquals(View.GONE, list.findViewById<View>(R.id.txt_no_test).visibility)
    }

    @Test
    fun testListSummaryRules() {
        fun summary(): Triple<Int, Int, String> {
            // Each call builds a fresh TestListActivity, so it reads the results stored so far.
            val a = Robolectric.buildActivity(TestListActivity::class.java).setup().get()
            val note = a.findViewById<TextView>(R.id.txt_note)
            // Returns the logo resource, the row count, and either the note text or, when the note
            // is hidden, the no-test view's visibility.
            return Triple(res(a.findViewById<View>(R.id.img_logo).background), a.findViewById<RecyclerView>(R.id.rv_list).adapter?.itemCount ?: 0,
                if (note.visibility == View.VISIBLE) note.text.toString() else "no test:" + a.findViewById<View>(R.id.txt_no_test).visibility)
        }
        // With nothing stored there are no rows, the note is hidden and the no-test view is shown;
        // the logo is not checked here.
        assertEquals(0 to "no test:" + View.VISIBLE, summary().let { it.second to it.third })
        storeAll(1)
        assertEquals(Triple(R.drawable.ic_tick, 11, app.getString(R.string.lbl_pass)), summary())
        pref.setVolumeDownResult(app, 2)
        // Setting one test back to 2 drops its row, 11 to 10, and the run counts as incomplete
        // even though the rest passed.
        assertEquals(Triple(R.drawable.ic_cancel, 10, "You didn't perform all test!"), summary())
        storeAll(0)
        // All eleven run with failures gives the cancel logo and the issue text, and one pass
        // among them does not change that.
        assertEquals(Triple(R.drawable.ic_cancel, 11, app.getString(R.string.lbl_issue)), summary())
        pref.setDisplayResult(app, 1)
        assertEquals(Triple(R.drawable.ic_cancel, 11, app.getString(R.string.lbl_issue)), summary())
    }

    @Test
    fun savePreferenceKeysKeptApart() {
        val p = pref
        val pairs = listOf(p::setDisplayResult to p::getDisplayResult, p::setFlashlightResult to p::getFlashlightResult,
            p::setLoudSpeakerResult to p::getLoudSpeakerResult, p::setEarSpeakerResult to p::getEarSpeakerResult,
            p::setEarproximityResult to p::getEarproximityResult, p::setLightSensorResult to p::getLightSensorResult,
            p::setVibrationResult to p::getVibrationResult, p::setWifiResult to p::getWifiResult,
            p::setBluetoothResult to p::getBluetoothResult, p::setFingureprintResult to p::getFingureprintResult,
            p::setVolumeUpResult to p::getVolumeUpResult, p::setVolumeDownResult to p::getVolumeDownResult)
        // In a fresh environment every getter, fingerprint included, reads 2.
        assertEquals(List(12) { 2 }, pairs.map { it.second(app) })
        // Writes a distinct value, 10 to 21, through each setter; reading each back unchanged
        // shows that no two tests share a key.
        pairs.forEachIndexed { i, (set, _) -> set(app, 10 + i) }
        assertEquals(List(12) { 10 + it }, pairs.map { it.second(app) })
    }
}
