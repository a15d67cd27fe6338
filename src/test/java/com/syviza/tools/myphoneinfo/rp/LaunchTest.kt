/*
 * Runs the app under Robolectric from its launcher intent through SplashActivity into
 * StartActivity, then on to the screens, dialogs, purchases and exit paths reached from there.
 * build creates and resumes an activity. idle advances the main looper so posted callbacks from
 * the ad, consent and billing code run. next takes the intent an activity started and checks its
 * target. Static flags on EUGeneralHelper and StartActivity outlive a single test, so reset sets
 * them back first, and a test that needs a Play Store install calls playUser before splashToStart.
 */
package com.syviza.tools.myphoneinfo.rp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowProcess
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = RuntimeEnvironment.getApplication() as FireBaseInitializeApp

    /**
     * These fields are static, so without this, values left by one test would reach the next; each
     * test starts with no open ad shown, the ad not closed, interstitials allowed and no
     * remembered StartActivity.
     */
    @Before
    fun reset() {
        EUGeneralHelper.is_show_open_ad = false
        EUGeneralHelper.is_ad_closed = false
        EUGeneralHelper.is_show_interstitial_ad = true
        StartActivity.startActivity = null
    }

    /**
     * Records the Play Store as both installing and initiating package, then runs onCreate again,
     * because the application was created before the test body and only a fresh onCreate sees the
     * new install source.
     */
    private fun playUser() {
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        app.onCreate()
    }

    private fun online(on: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due; the default 0
     * runs only what is already due, such as callbacks the stubs posted.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    private fun <T : Activity> build(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Pops the next intent the activity started and checks its component; if the activity started
     * nothing, the lambda throws on the null intent.
     */
    private fun next(a: Activity, c: Class<out Activity>): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(c.name, it.component!!.className) }
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())
    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()
    /**
     * The key reads as true while unset, so this is true only after something saved false under
     * EEA_USER.
     */
    private fun consentAsked() = !FastSave.getInstance().getBoolean("EEA_USER", true)
    private fun adLayout(a: Activity) = a.findViewById<RelativeLayout>(R.id.ad_layout)
    private fun adFree(a: Activity) = a.findViewById<View>(R.id.img_ad_free).visibility

    /**
     * Proves the hand-off timing: nothing has started after 8900 ms, but after 100 ms more the
     * splash is finishing, so the switch falls between 8900 and 9000 ms. The final idle delivers
     * what StartActivity's setup posted.
     */
    private fun splashToStart(): StartActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val s = build(SplashActivity::class.java, launch)
        idle(8900)
        assertNull(shadowOf(s).nextStartedActivity)
        idle(100)
        assertTrue(s.isFinishing)
        return build(StartActivity::class.java, next(s, StartActivity::class.java)).also { idle() }
    }

    /**
     * Feeds onPurchasesUpdated directly with one Purchase parsed from JSON; the defaults are an OK
     * response, purchaseState 0, acknowledged and the remove-ads product, and each argument
     * changes one of them.
     */
    private fun buy(s: StartActivity, code: Int = BillingResponseCode.OK, state: Int = 0, ack: Boolean = true, id: String = EUGeneralHelper.REMOVE_ADS_PRODUCT_ID) {
        val json = """{"orderId":"o1","packageName":"${app.packageName}","productId":"$id","purchaseTime":1,"purchaseState":$state,"purchaseToken":"t1","acknowledged":$ack}"""
        s.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), mutableListOf(Purchase(json, "sig")))
        idle()
    }

    /**
     * Without a Play Store installer the launch skips consent and ads: EEA_USER stays unset,
     * is_ad_closed still ends true, nothing goes into ad_layout and the ad-free button is hidden.
     */
    @Test
    fun launchOpensStartAfterTimersForNonPlayUser() {
        val s = splashToStart()
        assertFalse(consentAsked())
        assertTrue(EUGeneralHelper.is_ad_closed)
        assertEquals(View.GONE, adLayout(s).visibility)
        assertEquals(0, adLayout(s).childCount)
        assertEquals(View.GONE, adFree(s))
    }

    /**
     * No online call is needed, since Robolectric's default active network is already connected;
     * the banner AdView is added but its layout stays gone after the stubbed load fails, and the
     * failed interstitial still ends with is_ad_closed true.
     */
    @Test
    fun launchForOnlinePlayUserAsksConsentAndFailedInterstitialStillOpensStart() {
        playUser()
        val s = splashToStart()
        assertTrue(consentAsked())
        assertTrue(EUGeneralHelper.is_ad_closed)
        assertTrue(adLayout(s).getChildAt(0) is AdView)
        assertEquals(View.GONE, adLayout(s).visibility)
        assertEquals(View.VISIBLE, adFree(s))
    }

    /**
     * Two launches in one test, first offline, then after a purchase while online; the purchase
     * stays recorded into the second launch, which then skips consent and adds no banner.
     */
    @Test
    fun launchOfflineOrBoughtTakesNoAdsPath() {
        playUser()
        online(false)
        var s = splashToStart()
        assertFalse(consentAsked())
        assertEquals(0, adLayout(s).childCount)
        assertEquals(View.GONE, adFree(s))
        online(true)
        buy(s)
        s = splashToStart()
        assertFalse(consentAsked())
        assertTrue(FireBaseInitializeApp.IsAdPurchased())
        assertEquals(View.GONE, adLayout(s).visibility)
        assertEquals(0, adLayout(s).childCount)
        assertEquals(View.GONE, adFree(s))
    }

    @Test
    fun backOnSplashEndsTheApp() {
        val s = build(SplashActivity::class.java)
        val sm = System.getSecurityManager()
        // Turns System.exit into a SecurityException so the test JVM survives; checkPermission
        // allows everything, which lets the finally block put the old manager back.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(p: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { s.onBackPressed() }
        } finally {
            System.setSecurityManager(sm)
        }
        assertTrue(s.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun startMenuTilesOpenTheirScreensWithPermissions() {
        shadowOf(app).grantPermissions(*PermissionClass.all_permissions_33)
        val s = splashToStart()
        click(s, R.id.rl_deviceinfo)
        build(HomeActivity::class.java, next(s, HomeActivity::class.java))
        click(s, R.id.ll_test)
        build(TestReportActivity::class.java, next(s, TestReportActivity::class.java))
        click(s, R.id.ll_testreport)
        build(TestListActivity::class.java, next(s, TestListActivity::class.java))
        // Below API 31 the Bluetooth pair does not exist, so the rest of the set is enough.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Runs the Test tile as on API 30 with only the storage pair granted; SDK_INT goes back to
        // 35 in finally, so a failed click cannot leave the lowered level behind.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try { click(s, R.id.ll_test) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        next(s, TestReportActivity::class.java)
    }

    @Test
    fun startMenuWithoutPermissionsRequestsThemAndOffersSettingsAfterNeverAsk() {
        val s = splashToStart()
        click(s, R.id.ll_test)
        // Without the permissions, the tile asks for the whole all_permissions_33 set, which
        // Robolectric records and also shows as a started ACTION_REQUEST_PERMISSIONS intent.
        val req = shadowOf(s).lastRequestedPermission
        assertArrayEquals(PermissionClass.all_permissions_33, req.requestedPermissions)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(s).nextStartedActivity.action)
        val denied = IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        // While CAMERA still warrants a rationale, a full denial shows no dialog; once it no
        // longer does, as after never ask again, the same denial brings up the permission denied
        // dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        s.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied)
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        s.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals(app.getString(R.string.lbl_permission_denied), text(d, R.id.dialog_conform_txt_header))
        // Yes opens this app's details page in Settings, addressed by a package: URI, and closes
        // the dialog.
        assertTrue(d.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick())
        val i = shadowOf(s).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.action)
        assertEquals("package:" + app.packageName, i.dataString)
        assertFalse(d.isShowing)
        click(s, R.id.ll_testreport)
        shadowOf(app).grantPermissions(*PermissionClass.all_permissions_33)
        // IntArray fills with 0, which equals PERMISSION_GRANTED, so this reports everything
        // granted; the request code is the first request's, and the list screen for the tile
        // clicked last opens.
        s.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
        next(s, TestListActivity::class.java)
    }

    @Test
    fun infoShowsAppAndOpensPrivacyPolicy() {
        val s = splashToStart()
        click(s, R.id.img_info)
        val info = build(InfoActivity::class.java, next(s, InfoActivity::class.java))
        assertEquals("My Phone Info", info.findViewById<TextView>(R.id.info_txt_app_name).text.toString())
        assertEquals("1.0", info.findViewById<TextView>(R.id.info_txt_version).text.toString())
        click(info, R.id.info_txt_privacy_policy)
        val pc = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, next(info, PrivacyPolicyActivity::class.java)).setup()
        val p = pc.get()
        assertEquals("http://policy-host.example/app/privacy_policy.html", shadowOf(p.findViewById<WebView>(R.id.privacy_web_view)).lastLoadedUrl)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("Fetching Privacy & Policy", text(d, R.id.dialog_loading_txt_message))
        // Back before the page finished: the dialog closes with the screen.
        p.onBackPressed()
        // Back only finishes the activity; destroy then runs onDestroy, after which the loading
        // dialog must be gone.
        pc.destroy()
        assertFalse(d.isShowing)
    }

    @Test
    fun removeAdsIsUnpaidHereAndAPurchaseHidesAds() {
        playUser()
        val s = splashToStart()
        // Confirming the In-App Purchase dialog only closes it; no purchase reaches
        // onPurchasesUpdated, so the ad-free button stays visible until buy delivers one.
        click(s, R.id.img_ad_free)
        val d = ShadowDialog.getLatestDialog()
        assertEquals("In-App Purchase", text(d, R.id.dialog_conform_txt_header))
        assertTrue(d.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick())
        idle()
        assertFalse(d.isShowing)
        assertFalse(FireBaseInitializeApp.IsAdPurchased())
        assertEquals(View.VISIBLE, adFree(s))
        buy(s)
        assertTrue(FireBaseInitializeApp.IsAdPurchased())
        assertEquals(View.GONE, adLayout(s).visibility)
        assertEquals(View.GONE, adFree(s))
    }

    @Test
    fun onlyAnOwnedRemoveAdsPurchaseIsStored() {
        playUser()
        val s = splashToStart()
        // Each call alters one default: a cancelled response, purchaseState 4, another product id,
        // and an unacknowledged purchase; none may mark ads as purchased.
        buy(s, code = BillingResponseCode.USER_CANCELED)
        buy(s, state = 4)
        buy(s, id = "other_item")
        buy(s, ack = false)
        assertFalse(FireBaseInitializeApp.IsAdPurchased())
        assertEquals(View.VISIBLE, adFree(s))
        // ITEM_ALREADY_OWNED counts as owning the product even with a null purchase list.
        s.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_ALREADY_OWNED).build(), null)
        assertTrue(FireBaseInitializeApp.IsAdPurchased())
        assertEquals(View.GONE, adFree(s))
    }

    @Test
    fun exitDialogOnBackLeavesTheApp() {
        val s = splashToStart()
        s.onBackPressed()
        var d = ShadowDialog.getLatestDialog()
        assertEquals("Exit", text(d, R.id.dialog_conform_txt_header))
        assertTrue(d.findViewById<Button>(R.id.dialog_conform_btn_no).performClick())
        assertFalse(d.isShowing || s.isFinishing)
        s.onBackPressed()
        d = ShadowDialog.getLatestDialog()
        assertTrue(d.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick())
        assertTrue(s.isFinishing)
    }

    @Test
    fun exitScreenOnlyForOnlinePlayUserWithoutPurchase() {
        playUser()
        val s = splashToStart()
        s.onBackPressed()
        assertTrue(s.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        online(false)
        val o = build(StartActivity::class.java)
        o.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(o.isFinishing)
        online(true)
        val b = build(StartActivity::class.java)
        buy(b)
        // Clears the dialog left by the offline case, so the check below can only see a dialog
        // that this back press opened.
        ShadowDialog.reset()
        b.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(b.isFinishing)
    }

    @Test
    fun deviceInfoBannerHiddenOnFailedLoadAndBackClosesScreen() {
        playUser()
        val s = splashToStart()
        click(s, R.id.rl_deviceinfo)
        val h = build(HomeActivity::class.java, next(s, HomeActivity::class.java))
        click(h, R.id.home_rel_device_info)
        val d = build(DeviceInfoActivity::class.java, next(h, DeviceInfoActivity::class.java))
        idle()
        assertTrue(adLayout(d).getChildAt(0) is AdView)
        assertEquals(View.GONE, adLayout(d).visibility)
        d.onBackPressed()
        assertTrue(d.isFinishing)
    }
}
