/*
 * Shows a screen of processor and memory details: onCreate loads the button animation and calls
 * SetView, which builds the layout, the toolbar, the RAM labels, the RAM arc gauge and a list of
 * key/value pairs read from /proc/cpuinfo. RAM figures come from ActivityManager.MemoryInfo,
 * queried separately by showRamInfo, freeRamMemorySize and totalRamMemorySize. On each resume a
 * banner is shown and a new interstitial manager is created. The back icon and system back both go
 * through onBackPressed, which either hands off to that manager, whose callbacks call BackScreen,
 * or calls BackScreen directly.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syviza.tools.myphoneinfo.rp.adapter.ProcessorInfoAdapter
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods
import com.syviza.tools.myphoneinfo.rp.classes.ProcessorFeaturesClass
import devlight.io.library.ArcProgressStackView
import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.Scanner
import kotlin.math.log10
import kotlin.math.pow

class ProcessorInfoActivity : AppCompatActivity() {

    companion object {
       /**
        * Cleared in onDestroy only when it still refers to the instance being destroyed, so an
        * older instance finishing late cannot wipe a newer one.
        */
       var processor_info_activity : Activity?= null
    }

    var actionBar: ActionBar?= null
    var txt_actionTitle : TextView?= null
    var pushanim: Animation? = null
    /**
     * Null until the first onResume, then replaced on every resume, so onBackPressed uses the
     * manager built by the latest resume.
     */
    var interstitialAdManager : MyInterstitialAdsManager?= null

    var arcRAM : ArcProgressStackView?= null
    var tvSystemAppsMemory : TextView?= null
    var tvAvailableRAM : TextView?= null
    var tvTotalRAMSpace : TextView?= null
    var activityManager: ActivityManager? = null
    var memoryInfo: ActivityManager.MemoryInfo? = null
    private var rvCpuFeatureList: RecyclerView? = null
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loaded before SetView, whose back-icon listener plays this animation on click.
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        SetView()
    }

    private fun SetView(){
        setContentView(R.layout.activity_processor_info)
        // Reassigned every time the layout is built, so it points at the latest instance until
        // that one is destroyed.
        processor_info_activity = this@ProcessorInfoActivity
        setUpActionBar()

        arcRAM = findViewById(R.id.arc_ram)
        tvSystemAppsMemory = findViewById(R.id.processor_txt_system_apps_memory)
        tvAvailableRAM = findViewById(R.id.processor_txt_available_ram)
        tvTotalRAMSpace = findViewById(R.id.processor_txt_total_ram_space)

        rvCpuFeatureList = findViewById(R.id.rv_processor_feature_list)
        rvCpuFeatureList?.layoutManager = LinearLayoutManager(this)
        rvCpuFeatureList?.setHasFixedSize(true)
        getCpuInfoMap()

        // The three RAM labels are filled only on JELLY_BEAN or later; below that they keep their
        // layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showRamInfo()
        }

        val totalRam = totalRamMemorySize()
        val freeRam = freeRamMemorySize()
        // Despite the name, this is used memory, total minus available: with 4,096 MB total and
        // 1,024 MB free it is 3,072 MB, which is passed with the total to
        // Methods.calculatePercentage for the gauge.
        val ramRemaining = totalRam - freeRam
        val arcRam = ArrayList<ArcProgressStackView.Model>()
        // A single gauge model labelled "Ram", with its background and progress colours taken from
        // resources.
        arcRam.add(ArcProgressStackView.Model("Ram",Methods.calculatePercentage(ramRemaining,totalRam),ContextCompat.getColor(this,R.color.arcProgressBg),ContextCompat.getColor(this,R.color.arcProgress)))
        arcRAM!!.setModels(arcRam)
        arcRAM!!.setShadowRadius(10f)
        arcRAM!!.setShadowColor(Color.parseColor("#D5EDF5"))
    }

    private fun showRamInfo() {
        activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        memoryInfo = ActivityManager.MemoryInfo()
        // If the service lookup gave null, memoryInfo keeps its zero defaults and each label below
        // shows "0".
        activityManager?.getMemoryInfo(memoryInfo)
        val availableMem = memoryInfo?.availMem
        val totalMem = memoryInfo?.totalMem
        var usedSysAppsMemory: Long? = null
        if (availableMem != null && totalMem != null) {
            // Used memory is total minus available, e.g. 6 GB total with 2 GB available gives 4
            // GB.
            usedSysAppsMemory = totalMem - availableMem
        }

        tvSystemAppsMemory?.text = formatSize(usedSysAppsMemory!!).trim()

        tvAvailableRAM?.text = formatSize(availableMem!!).trim()

        tvTotalRAMSpace?.text = formatSize(totalMem!!).trim()
    }

    /**
     * Each of these two helpers fetches its own MemoryInfo, so their readings are taken at
     * separate moments and can differ slightly from each other and from showRamInfo.
     */
    private fun freeRamMemorySize(): Long {
        val info: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        val activityManager: ActivityManager? =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager?.getMemoryInfo(info)
        return info.availMem
    }
    private fun totalRamMemorySize(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager: ActivityManager? =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager?.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * Picks the unit as the whole part of log base 1024 of size: 1,572,864 bytes gives 2, so
     * 1,572,864 / 1024² = 1.5 and the result is "1.5 MB". Zero or negative sizes return "0" with
     * no unit before any logarithm is taken.
     */
    private fun formatSize(size: Long): String {

        if (size <= 0) return "0"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()

        // The pattern groups thousands and keeps at most one decimal, in the default locale, so
        // 1,023 bytes stays in group 0 and prints as "1,023 B".
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]

    }

    /**
     * Each line of /proc/cpuinfo is split on ": ", and only lines with a part after that separator
     * become entries, with the key trimmed and its first letter upper-cased: "processor\t: 0"
     * becomes ("Processor", "0"). Blank lines, and lines whose colon has nothing after it, yield
     * one part and are skipped.
     */
    private fun getCpuInfoMap() {
        val cpuFeatures = ArrayList<ProcessorFeaturesClass>()
        try {
            val s = Scanner(File("/proc/cpuinfo"))
            while (s.hasNextLine()) {
                val vals = s.nextLine().split(": ")
                if (vals.size > 1) {
                    val cpuFeatureName = vals[0].trim().substring(0, 1).uppercase(Locale.getDefault()) +
                            vals[0].trim().substring(1)
                    val cpuFeatureValue = vals[1].trim()
                    val cpuFeatureClass = ProcessorFeaturesClass(cpuFeatureName,cpuFeatureValue)
                    cpuFeatures.add(cpuFeatureClass)
                }
            }
            s.close()
        } catch (e: Exception) {
            Log.e(
                "getCpuInfoMap",
                Log.getStackTraceString(e)
            )
        }
        val processorInfoAdapter = ProcessorInfoAdapter(cpuFeatures,this)
        rvCpuFeatureList?.adapter = processorInfoAdapter
    }

    /**
     * The toolbar's built-in title is hidden and the screen title goes into the custom TextView
     * instead.
     */
    private fun setUpActionBar(){
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "Processor Info"

        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // The back icon routes through onBackPressed, so it takes the same interstitial path as
        // the system back key.
        iv_back.setOnClickListener { v: View ->
            v.startAnimation(pushanim)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
          // Runs on every resume, so the banner is requested again and the interstitial manager is
          // rebuilt each time the screen returns to the foreground.
          AdMobConsent()
    }

    // Banner and interstitial ads
    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val ll_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@ProcessorInfoActivity, ll_ad_layout)
    }

    private fun LoadInterstitialAd() {
        interstitialAdManager = object : MyInterstitialAdsManager(this@ProcessorInfoActivity) {
            // Closes the screen once the ad is done, clearing the interstitial flag on success.
            override fun onSuccessInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = false
            }
            // Failure also closes the screen but sets the interstitial flag to true.
            override fun onFailedInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = true
            }
        }
    }

    /**
     * super is not called; when a manager exists, finishing is left to it, through the callbacks
     * overridden in LoadInterstitialAd that call BackScreen.
     */
    override fun onBackPressed() {

        if (interstitialAdManager != null)
            interstitialAdManager!!.ShowInterstitialAd(this@ProcessorInfoActivity)
        else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }

        // Passing 0 for both animations turns off the window transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Sets the open-ad flag to true before finishing, on both the direct path and the ad-callback
     * path.
     */
    internal fun BackScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
        }

    override fun onDestroy() {
        // Identity check, so only the instance that set the field clears it.
        if (processor_info_activity === this) processor_info_activity = null
        super.onDestroy()
    }
    }
