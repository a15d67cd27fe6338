/*
 * Shows the device's thermal readings, taken from Methods.ThermalDetail(true), as a list, or shows
 * a no-data label when that list is empty. It also ties ads into leaving the screen. onCreate
 * loads the push animation and then calls SetView, which inflates the layout, publishes the static
 * instance, builds the toolbar and fills the list. Each onResume reloads the banner and replaces
 * the interstitial manager. A back press goes through that manager, whose callbacks call
 * BackScreen to set the open-ad flag and finish the activity.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.os.Bundle
import android.view.View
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

import com.syviza.tools.myphoneinfo.rp.adapter.ThermalInfoAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods
import com.syviza.tools.myphoneinfo.rp.classes.ThermalInfo

class ThermalInfoActivity : AppCompatActivity() {

    /**
     * A new manager is created in every onResume. While this field is non-null, onBackPressed
     * leaves closing the screen to the manager.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null

    /**
     * Loaded in onCreate before SetView, so the back-image listener already has it when it is
     * clicked.
     */
    var pushanim: Animation? = null

    var rv_thermal_info: RecyclerView? = null

    var lbl_nodata: TextView? = null

    var thermal_adapter: ThermalInfoAdapter? = null

    /**
     * SetView replaces this list wholesale, and the adapter is given this same list instance.
     */
    var thermal_list: ArrayList<ThermalInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        SetView()
    }

    private fun SetView() {

        setContentView(R.layout.activity_thermal_info)

        // The static reference is set only after the content view exists, and onDestroy clears
        // it.
        thermal_info_activity = this

        setUpActionBar()

        // The list is fetched before the views are looked up, and its size decides which of the
        // two views is shown.
        thermal_list = Methods.ThermalDetail(true)

        lbl_nodata = findViewById(R.id.lbl_nodata)

        rv_thermal_info = findViewById(R.id.rv_thermal_list);

        rv_thermal_info?.layoutManager = LinearLayoutManager(this)

        rv_thermal_info?.setHasFixedSize(true);

        // Exactly one of the label and the list ends up visible. With 3 readings the label is
        // hidden and an adapter is attached. With 0 readings the label is shown and
        // thermal_adapter stays null.
        if (thermal_list.size > 0) {

            lbl_nodata!!.visibility = View.GONE

            rv_thermal_info!!.visibility = View.VISIBLE

            thermal_adapter = ThermalInfoAdapter(thermal_list, this)

            rv_thermal_info?.adapter = thermal_adapter;

        } else {

            lbl_nodata!!.visibility = View.VISIBLE

            rv_thermal_info!!.visibility = View.GONE
        }

    }

    private fun setUpActionBar() {

        // These casts throw if the layout has no view with these ids or the views are of other
        // types.
        val tool_bar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar

        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView

        txt_actionTitle!!.text = ("Thermal Info")

        val img_back = findViewById<View>(R.id.iv_back) as ImageView

        setSupportActionBar(tool_bar)

        actionBar = supportActionBar

        // The built-in title is hidden so that only the custom title view shows text. The up arrow
        // is off, so the back image below does that job instead.
        actionBar!!.setDisplayShowTitleEnabled(false)

        actionBar!!.setDisplayHomeAsUpEnabled(false)

        actionBar!!.setDisplayShowHomeEnabled(true)

        // A click plays the push animation and then goes through onBackPressed, so the ad path
        // there runs as well.
        img_back.setOnClickListener {

            it.startAnimation(pushanim)

            onBackPressed()
        }

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen reloads the banner and replaces the
        // interstitial manager.
        AdMobConsent()
    }

    private fun AdMobConsent() {

        LoadBannerAd()

        LoadInterstitialAd()

    }

    private fun LoadBannerAd() {

        val ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)

        AdNetworkClass.ShowBannerAd(this, ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@ThermalInfoActivity) {

            // On success the screen closes through BackScreen and the flag is cleared. On failure
            // it closes too and the flag is set.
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

        // With a manager present, closing is left to its callbacks. Otherwise the screen closes at
        // once and the flag is set.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else {
            BackScreen()

            EUGeneralHelper.is_show_interstitial_ad = true
        }

        // Runs after either branch, so the transition is suppressed even when the screen is still
        // waiting on the ad callbacks.
        overridePendingTransition(0, 0)
    }

    fun BackScreen() {

        // Set before finish on every path that closes this screen.
        EUGeneralHelper.is_show_open_ad = true

        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {

        // The identity check stops an older instance being destroyed from clearing the reference
        // to a newer one.
        if (thermal_info_activity === this) thermal_info_activity = null

        super.onDestroy()
    }

    companion object {

        /**
         * Static reference to the live instance. It is null before SetView runs and after
         * onDestroy.
         */
        var thermal_info_activity: Activity? = null

    }
}
