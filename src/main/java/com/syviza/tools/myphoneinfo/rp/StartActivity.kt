/*
 * Shows the start menu and handles the one-time purchase that removes ads. Clicks on the test and
 * report entries store a code in click and check a permission first. When the permission result
 * arrives, NextScreen uses that code to open the screen the user picked. Billing is set up once in
 * onCreate and stored purchases are checked then; a purchase started from the dialog reports back
 * through onPurchasesUpdated and handlePurchase. Both set the REMOVE_ADS flag in FastSave and hide
 * the ad views, while onResume reloads the banner and decides whether the ad-free icon is shown.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.appizona.yehiahd.fastsave.FastSave
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass

import rb.exit.nativelibrary.MyExitView

class StartActivity : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * Built in InAppBillingSetup with this activity as the purchase listener, so every purchase
     * result comes back to onPurchasesUpdated.
     */
    private var mBillingClient: BillingClient? = null
    var imgInfo: ImageView? = null
    var imgAdFree: ImageView? = null
    var pushAnimation: Animation? = null
    var ll_test: LinearLayout? = null
    var ll_testreport: LinearLayout? = null
    var rl_deviceinfo: LinearLayout? = null

    var mPermissionClass: PermissionClass? = null
    /**
     * Menu choice code read by NextScreen: 1 is device info, 2 is run test, 3 is test report. The
     * starting 0 matches none of them, so a permission result before any click opens nothing.
     */
    var click: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_start)
        // Sets the shared companion reference before PermissionClass and MyExitView get it, so
        // they see a non-null activity.
        startActivity = this
        mPermissionClass = PermissionClass(startActivity!!)
        MyExitView.init(startActivity!!)

        // To Ignore file URI Exposed
        val builder = StrictMode.VmPolicy.Builder()
        // A builder with nothing set replaces the VM policy with one that turns on no checks.
        StrictMode.setVmPolicy(builder.build())

        // Load Animation
        pushAnimation = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        // Get Main Menu IDs
        ll_test = findViewById(R.id.ll_test)
        // These are looked up here and used right away with !!, so the layout must contain all
        // three ids.
        ll_testreport = findViewById(R.id.ll_testreport)
        rl_deviceinfo = findViewById(R.id.rl_deviceinfo)

        // InApp Purchase
        InAppBillingSetup()

        // Set Main Menu Listeners
        ll_test!!.setOnClickListener {
            // The code is stored before the permission check so that, if a request is needed,
            // onRequestPermissionsResult can still tell which screen was asked for.
            click = 2
            if (mPermissionClass!!.HasPermission()) {
                RunTestScreen()
            } else {
                mPermissionClass!!.RequestPermissions()
            }
        }
        ll_testreport!!.setOnClickListener {
            click = 3
            if (mPermissionClass!!.HasPermission()) {
                TestReportScreen()
            } else {
                mPermissionClass!!.RequestPermissions()
            }
        }
        rl_deviceinfo!!.setOnClickListener {
            // Device info opens with no permission check; click is still set to 1 for NextScreen.
            click = 1
            HomeScreen()
        }


        // Get Menu Items
        imgInfo = findViewById(R.id.img_info)
        imgAdFree = findViewById(R.id.img_ad_free)

        // Set Menu Item Listeners
        imgInfo!!.setOnClickListener { InfoScreen() }
        // The purchase dialog opens on click whether or not billing has connected yet.
        imgAdFree!!.setOnClickListener { ConformPurchaseDialog() }
    }

    /**
     * requestCode is not checked: any permission result asks HasPermission again and acts on the
     * stored click code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionClass!!.HasPermission()) NextScreen() else {
            // When permission is still missing, the settings dialog opens only if
            // checkRequestPermissionRationale returns false. Otherwise nothing more happens until
            // the next click.
            if (!mPermissionClass!!.checkRequestPermissionRationale()) {
                //User Pressed Ask Never Again Do Required Here
                mPermissionClass!!.openSettingDialog()
            }
        }
    }

    private fun NextScreen() {
        // Uses the code stored by the last menu click. For example, click 3 opens
        // TestReportScreen, and any other value opens nothing.
        if (click != null && click == 1) HomeScreen() else if (click != null && click == 2) RunTestScreen() else if (click != null && click == 3) {
            TestReportScreen()
        }
    }

    private fun HomeScreen() {
        // Each navigation method except InfoScreen sets this shared flag to true before starting
        // its activity.
        EUGeneralHelper.is_show_interstitial_ad = true
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    private fun RunTestScreen() {
        EUGeneralHelper.is_show_interstitial_ad = true
        // This entry, reached with code 2, opens TestReportActivity.
        val intent = Intent(this, TestReportActivity::class.java)
        startActivity(intent)
    }

    private fun TestReportScreen() {
        EUGeneralHelper.is_show_interstitial_ad = true
        // This entry, reached with code 3, opens TestListActivity.
        val intent = Intent(this, TestListActivity::class.java)
        startActivity(intent)
    }

    private fun InfoScreen() {
        val intent = Intent(this, InfoActivity::class.java)
        startActivity(intent)
    }

    private fun InAppBillingSetup() {
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        // enablePendingPurchases with one-time products turned on lets purchases that are not yet
        // paid reach the listener in PENDING state. handlePurchase skips those.
        mBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .setListener(this)
            .build()

        // Both connection callbacks are empty, so nothing here reacts to setup finishing or to the
        // service disconnecting.
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // Called right after startConnection returns, without waiting for onBillingSetupFinished.
        queryPurchases()
    }

    private fun ConformPurchaseDialog() {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Reuses the dialog_rate layout and sets its header, message and button texts here.
        dialog.setContentView(R.layout.dialog_rate)
        val btnYes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txtHeader = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txtMsg = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        txtHeader.text = "In-App Purchase"
        txtMsg.text = "With purchasing this item all ads from application will be removed."
        btnYes.text = "Purchase"
        btnNo.text = "Cancel"
        btnYes.setOnClickListener {
            // Any exception from starting the purchase is printed, and the dialog closes either
            // way.
            try {
                InAppPurchase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }
        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun InAppPurchase() {
        // Asks for details of only the remove-ads product as an in-app item. The flow can start
        // only when the returned details include that id.
        val productList: ImmutableList<QueryProductDetailsParams.Product> =
            ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )

        val params: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()


        // The lambda runs when the query completes. The billingResult is not checked, so an empty
        // list simply launches nothing.
        mBillingClient!!.queryProductDetailsAsync(params) { billingResult: BillingResult, productDetailsList: List<ProductDetails?> ->
            // process returned productDetailsList
            for (productDetails in productDetailsList) {
                val strProductID = productDetails!!.productId
                if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID == strProductID) {
                    val productDetailsParamsList: ImmutableList<ProductDetailsParams> =
                        ImmutableList.of(
                            ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                        )
                    val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    // Starts the Play purchase screen. The outcome comes back through
                    // onPurchasesUpdated, not through this return value.
                    mBillingClient!!.launchBillingFlow(this, billingFlowParams).responseCode
                }
            }
        }
    }

    private fun queryPurchases() {
        // Restores the flag from purchases the store already holds. It only ever writes true and
        // never clears REMOVE_ADS, and unlike the other paths it does not call HideViews.
        mBillingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult: BillingResult?, list: List<Purchase> ->
            if (list.isNotEmpty()) {
                for (purchase in list) {
                    // Pending or unknown states are skipped, so only completed purchases can set
                    // the flag.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    val getProducts = purchase.products
                    if (getProducts.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        // An OK code with a null list does nothing. Only OK, USER_CANCELED and ITEM_ALREADY_OWNED
        // are told apart; all other codes are ignored.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned item counts as bought: the flag is set and the ad views are hidden at once.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
            HideViews()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only completed purchases are handled. Pending ones wait for a later onPurchasesUpdated
        // call.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { billingResult ->
                    Log.e("result", billingResult.responseCode.toString() + "::" + billingResult.debugMessage)
                    // After a successful acknowledgement the flag is set without checking the
                    // product id. The already-acknowledged branch below does check it.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                        HideViews()
                    }
                }
            // A purchase that is not yet acknowledged is acknowledged first, and the flag is
            // written only from the acknowledgement callback.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            } else {
                val getProducts = purchase.products
                if (getProducts.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                    HideViews()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so the banner and the ad-free icon follow the
        // latest purchase and network state.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        // Sets the shared is_ad_closed flag to true before loading the banner.
        EUGeneralHelper.is_ad_closed = true
        LoadBannerRectangleAd()
        ShowHideAdFreeIcon()
    }

    private fun ShowHideAdFreeIcon() {
        // The icon shows only when the device is online, the user is a Google Play user and
        // IsAdPurchased is false. Any other case hides it.
        val is_online = EUGeneralClass.isOnline(this)
        if (is_online) {
            val is_googleplay_user = FireBaseInitializeApp.IsGooglePlayUser()
            if (is_googleplay_user) {
                val isAdPurchased = FireBaseInitializeApp.IsAdPurchased()
                if (!isAdPurchased) imgAdFree!!.visibility = View.VISIBLE else imgAdFree!!.visibility = View.GONE
            } else {
                imgAdFree!!.visibility = View.GONE
            }
        } else {
            imgAdFree!!.visibility = View.GONE
        }
    }

    private fun LoadBannerRectangleAd() {
        val layout = findViewById<RelativeLayout>(R.id.ad_layout)
        // Fills the ad_layout container through AdNetworkClass.
        AdNetworkClass.ShowBannerRectangleAd(this, layout)
    }

    private fun HideViews() {
        val layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.HideAdLayout(layout)
        // Looks the icon up again before hiding it, so this does not depend on the field set in
        // SetView.
        imgAdFree = findViewById(R.id.img_ad_free)
        imgAdFree!!.visibility = View.GONE
    }

    override fun onBackPressed() {
        // The MyExitView exit screen opens only when ads are not bought, the device is online and
        // the user is a Google Play user. Every other case shows ExitDialog.
        val isAdPurchased = FireBaseInitializeApp.IsAdPurchased()
        if (!isAdPurchased) {
            val is_online = EUGeneralClass.isOnline(this)
            if (is_online) {
                val is_googleplay_user = FireBaseInitializeApp.IsGooglePlayUser()
                if (is_googleplay_user) {
                    // In this branch isAdPurchased is always false and is_googleplay_user always
                    // true.
                    MyExitView.OpenExitScreen(isAdPurchased, is_googleplay_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id)
                } else {
                    EUGeneralClass.ExitDialog(this, startActivity)
                }
            } else {
                EUGeneralClass.ExitDialog(this, startActivity)
            }
        } else {
            EUGeneralClass.ExitDialog(this, startActivity)
        }
    }

    companion object {
        /**
         * Shared activity reference set in SetView and passed to PermissionClass, MyExitView and
         * ExitDialog. It stays set after this activity is gone.
         */
        var startActivity: Activity? = null
    }
}
