/*
 * Shows SIM and telephony details as label/value rows inflated into a LinearLayout. getSimInfo
 * asks the SubscriptionManager for the active subscriptions. With more than one on Android N or
 * later, it builds two blocks through dualSimList and simBlock, each read from a TelephonyManager
 * scoped to one subscription; otherwise it builds one list from the default manager through
 * singleSimList. Every value read goes through simValue, so a refused permission or an empty value
 * becomes "-" instead of an exception. Rows are built once in onCreate, while onResume shows a
 * banner and rebuilds the interstitial manager used by the back path.
 */
package com.syviza.tools.myphoneinfo.rp

import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.classes.Sim1Data
import com.syviza.tools.myphoneinfo.rp.classes.Sim2Data
import com.syviza.tools.myphoneinfo.rp.classes.SimData
import com.syviza.tools.myphoneinfo.rp.classes.SimInfo
import java.util.Locale

class SIMInfoActivity : AppCompatActivity() {

    var actionBar: ActionBar? = null
    lateinit var llSimInfo: LinearLayout
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null
    var interstitialAdManager: MyInterstitialAdsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_sim_info)
        setUpActionBar()
        llSimInfo = findViewById(R.id.sim_ll_info)
        getSimInfo()
    }

    // "-" where the platform refuses the value (SecurityException) or has none.
    private fun simValue(read: () -> Any?): String {
        // The lambda moves each read inside this try, so a SecurityException from one getter costs
        // only that row; other exceptions still propagate. Any value is turned into text with
        // toString, and both null and "" become "-".
        return try {
            val value = read()?.toString()
            if (value.isNullOrEmpty()) "-" else value
        } catch (e: SecurityException) {
            "-"
        }
    }

    private fun getSimInfo() {
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // A refused subscription query gives null, which sends the code down the single-SIM path.
        val subs = try {
            (getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList
        } catch (e: SecurityException) {
            null
        }
        // Two blocks are built only when at least two subscriptions are active on N or later. A
        // third or later subscription is ignored, and one or none uses the single list.
        val simList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subs != null && subs.size > 1)
            dualSimList(tm, subs[0], subs[1]) else singleSimList(tm)
        for (simInfo in simList) {
            // Each row is inflated against llSimInfo to get its layout params but is not attached,
            // then added explicitly, so rows appear in list order.
            val row = layoutInflater.inflate(R.layout.row_processor_item, llSimInfo, false)
            row.findViewById<TextView>(R.id.tv_cpu_feature_name).text = simInfo.simLabel
            row.findViewById<TextView>(R.id.tv_cpu_feature_value).text = simInfo.simData
            llSimInfo.addView(row)
        }
    }

    // Two active SIMs: a Sim1Data and a Sim2Data, each read from its own subscription, one block of rows each.
    private fun dualSimList(tm: TelephonyManager, first: SubscriptionInfo, second: SubscriptionInfo): List<SimInfo> {
        // The scoped managers make the operator, network, state and number reads answer for that
        // one subscription.
        val tm1 = tm.createForSubscriptionId(first.subscriptionId)
        val tm2 = tm.createForSubscriptionId(second.subscriptionId)
        val sim1 = Sim1Data().apply {
            sim_operator_name = simValue { tm1.simOperatorName }
            sim_country_iso = simValue { tm1.simCountryIso.uppercase(Locale.getDefault()) }
            sim_network_operator_code = simValue { tm1.networkOperator }
            sim_network_type = simValue { networkTypeName(tm1.networkType) }
            data_roaming = simValue { if (tm1.isNetworkRoaming) "Yes" else "No" }
            sim_serial_no = simValue { tm1.simSerialNumber }
            sim_phone_no = simValue { tm1.line1Number }
            // The IMEI read goes through the unscoped tm, using this subscription's slot index
            // (for example 0 or 1).
            sim_imei = simValue { tm.getDeviceId(first.simSlotIndex) }
        }
        val sim2 = Sim2Data().apply {
            sim_operator_name = simValue { tm2.simOperatorName }
            sim_country_iso = simValue { tm2.simCountryIso.uppercase(Locale.getDefault()) }
            sim_network_operator_code = simValue { tm2.networkOperator }
            sim_network_type = simValue { networkTypeName(tm2.networkType) }
            data_roaming = simValue { if (tm2.isNetworkRoaming) "Yes" else "No" }
            sim_serial_no = simValue { tm2.simSerialNumber }
            sim_phone_no = simValue { tm2.line1Number }
            sim_imei = simValue { tm.getDeviceId(second.simSlotIndex) }
        }
        // Each value list must follow the label order in simBlock, because zip pairs them by
        // position and silently drops extras from the longer list. With eight labels and eight
        // values, each block has ten rows.
        return simBlock("SIM 1", tm1, listOf(sim1.sim_operator_name, sim1.sim_country_iso, sim1.sim_network_operator_code,
            sim1.sim_network_type, sim1.data_roaming, sim1.sim_serial_no, sim1.sim_phone_no, sim1.sim_imei)) +
            simBlock("SIM 2", tm2, listOf(sim2.sim_operator_name, sim2.sim_country_iso, sim2.sim_network_operator_code,
                sim2.sim_network_type, sim2.data_roaming, sim2.sim_serial_no, sim2.sim_phone_no, sim2.sim_imei))
    }

    // A SIM's heading row (with its state), then its values in the order of Sim1Data / Sim2Data above.
    private fun simBlock(title: String, stm: TelephonyManager, values: List<String>): List<SimInfo> =
        listOf(SimInfo(title, simStateName(stm.simState)), SimInfo("Phone Type", phoneTypeName(stm.phoneType))) +
            listOf("Operator Name", "Country ISO", "Network Operator Code", "Network Type", "Roaming", "SIM Serial No",
                "Phone Number", "IMEI").zip(values) { label, value -> SimInfo(label, value) }

    /**
     * This builds eleven rows: state, phone type, seven values, and then the IMEI for slots 0 and
     * 1, both read from the same default manager.
     */
    private fun singleSimList(tm: TelephonyManager): List<SimInfo> {
        val simData = SimData()
        simData.sim_operator_name = simValue { tm.simOperatorName }
        simData.sim_country_iso = simValue { tm.simCountryIso.uppercase(Locale.getDefault()) }
        simData.sim_network_operator_code = simValue { tm.networkOperator }
        simData.sim_network_type = simValue { networkTypeName(tm.networkType) }
        simData.data_roaming = simValue { if (tm.isNetworkRoaming) "Yes" else "No" }
        simData.sim_serial_no = simValue { tm.simSerialNumber }
        simData.sim_phone_no = simValue { tm.line1Number }
        simData.sim_imei_1 = simValue { tm.getDeviceId(0) }
        simData.sim_imei_2 = simValue { tm.getDeviceId(1) }

        val simList = listOf(
            SimInfo("SIM State", simStateName(tm.simState)),
            SimInfo("Phone Type", phoneTypeName(tm.phoneType)),
            SimInfo("Operator Name", simData.sim_operator_name),
            SimInfo("Country ISO", simData.sim_country_iso),
            SimInfo("Network Operator Code", simData.sim_network_operator_code),
            SimInfo("Network Type", simData.sim_network_type),
            SimInfo("Roaming", simData.data_roaming),
            SimInfo("SIM Serial No", simData.sim_serial_no),
            SimInfo("Phone Number", simData.sim_phone_no),
            SimInfo("IMEI 1", simData.sim_imei_1),
            SimInfo("IMEI 2", simData.sim_imei_2)
        )
        return simList
    }

    /**
     * Any state not listed here maps to "Unknown".
     */
    private fun simStateName(state: Int): String = when (state) {
        TelephonyManager.SIM_STATE_ABSENT -> "Absent"
        TelephonyManager.SIM_STATE_READY -> "Ready"
        TelephonyManager.SIM_STATE_PIN_REQUIRED -> "PIN Required"
        TelephonyManager.SIM_STATE_PUK_REQUIRED -> "PUK Required"
        TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "Network Locked"
        else -> "Unknown"
    }

    /**
     * PHONE_TYPE_NONE and any value not listed show "None".
     */
    private fun phoneTypeName(type: Int): String = when (type) {
        TelephonyManager.PHONE_TYPE_GSM -> "GSM"
        TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
        TelephonyManager.PHONE_TYPE_SIP -> "SIP"
        else -> "None"
    }

    /**
     * Radio technologies are grouped into generations, with IWLAN counted alongside LTE. Anything
     * not listed, including NETWORK_TYPE_UNKNOWN, shows "Unknown".
     */
    private fun networkTypeName(type: Int): String = when (type) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G (LTE)"
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        else -> "Unknown"
    }

    private fun setUpActionBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "SIM Info"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        iv_back.setOnClickListener {
            iv_back.startAnimation(pushanim)
            onBackPressed()
        }
    }

    /**
     * Each resume requests the banner again and replaces the interstitial manager.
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
        val ad_view_container = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@SIMInfoActivity, ad_view_container)
    }

    private fun LoadInterstitialAd() {
        // Both callbacks finish the screen and differ only in the value they leave in
        // is_show_interstitial_ad.
        interstitialAdManager = object : MyInterstitialAdsManager(this@SIMInfoActivity) {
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
        // With no manager, the screen finishes at once and the flag is set to true.
        if (interstitialAdManager != null) interstitialAdManager!!.ShowInterstitialAd(this@SIMInfoActivity) else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        overridePendingTransition(0, 0)
    }

    /**
     * This raises is_show_open_ad, then finishes with transitions turned off (0, 0).
     */
    fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }
}
