/*
 * Shows the device's RAM, internal storage and, when present, removable storage use as text lines
 * and circular progress indicators. onCreate loads the button animation and calls SetView, which
 * inflates the layout, publishes the instance in the companion field, binds the views, starts a
 * RAM refresh loop on mHandler and fills in storage figures once. RAM comes from
 * ActivityManager.MemoryInfo and storage from StatFs block counts, with percentages from
 * Methods.calculatePercentage. onResume loads the banner and builds an interstitial manager, whose
 * callbacks end in BackScreen when back is pressed. onDestroy clears the handler queue and the
 * static reference.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.ActivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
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
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager
import com.syviza.tools.myphoneinfo.rp.appclasses.Methods
import java.io.File
import java.text.DecimalFormat

/**
 * View fields stay null until SetView binds them, which is why every use below checks for null
 * before writing to them.
 */
class MemoryInfoActivity : AppCompatActivity() {
    private var donutInternalStorage: CircularProgressIndicator? = null
    private var donutRAMUsage: CircularProgressIndicator? = null
    private var donutExternalStorage: CircularProgressIndicator? = null
    private var tvUsedMemory: TextView? = null
    private var tvFreeMemory: TextView? = null
    private var tvTotalMemory: TextView? = null
    private var tvUsedIntMemory: TextView? = null
    private var tvFreeIntMemory: TextView? = null
    private var tvTotalIntMemory: TextView? = null
    private var tvUsedExtMemory: TextView? = null
    private var tvFreeExtMemory: TextView? = null
    private var tvTotalExtMemory: TextView? = null
    private var RelExtMemory: RelativeLayout? = null
    /**
     * Shared formatter with no fraction digits, used only for the external storage percentage.
     */
    private val df = DecimalFormat("#")
    var actionBar: ActionBar? = null
    /**
     * Loaded in onCreate before SetView runs, so the back button listener created in
     * setUpActionBar always has an animation to start.
     */
    var pushanim: Animation? = null
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the refresh Runnable can touch views directly.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        SetView();
    }

    private fun SetView() {
        setContentView(R.layout.activity_memory_info)
        // The static reference is set before the toolbar and views are set up, so it points at
        // this activity from the start of view setup until onDestroy.
        memory_info_activity = this
        setUpActionBar()
        donutRAMUsage = findViewById(R.id.donut_ram_usage)
        donutInternalStorage = findViewById(R.id.donut_internal_storage)
        donutExternalStorage = findViewById(R.id.donut_external_storage)
        tvUsedMemory = findViewById(R.id.tv_used_memory)
        tvFreeMemory = findViewById(R.id.tv_free_memory)
        tvTotalMemory = findViewById(R.id.tv_total_memory)
        tvUsedIntMemory = findViewById(R.id.tv_used_intmemory)
        tvFreeIntMemory = findViewById(R.id.tv_free_intmemory)
        tvTotalIntMemory = findViewById(R.id.tv_total_intmemory)
        tvUsedExtMemory = findViewById(R.id.tv_used_extmemory)
        tvFreeExtMemory = findViewById(R.id.tv_free_extmemory)
        tvTotalExtMemory = findViewById(R.id.tv_total_extmemory)
        RelExtMemory = findViewById(R.id.rel_ext_memory)


        // Refresh the RAM usage every second
        // Posting with a zero delay runs the first refresh at once, and each run then schedules
        // the next one a second later, so the RAM figures keep updating until onDestroy clears
        // this Handler's queue.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                showRAMUsage()
                mHandler.postDelayed(this, 1000)
            }
        }, 0)
        setUpStorageDetails()
    }

    /* calculating memory for Internal and External storage */
    private fun setUpStorageDetails() {
        val totalIntMemorySize = getTotalInternalMemorySize()
        val availIntMemorySize = getAvailableInternalMemorySize()
        // StatFs available blocks exclude blocks reserved by the system, so this used figure
        // includes reserved space and can read higher than the free-blocks figure would suggest.
        val usedIntMemorySize = totalIntMemorySize - availIntMemorySize

        if (tvUsedIntMemory != null) {
            tvUsedIntMemory!!.setText(resources.getString(R.string.used_memory) + "  " + formatSize(usedIntMemorySize))
        }
        if (tvFreeIntMemory != null) {
            tvFreeIntMemory!!.setText(resources.getString(R.string.free) + "  " + formatSize(availIntMemorySize))
        }
        if (tvTotalIntMemory != null) {
            tvTotalIntMemory!!.setText(resources.getString(R.string.total) + "  " + formatSize(totalIntMemorySize))
        }

        val per: Float
        // The fraction is dropped when the indicator is set below, so 73.9 becomes 73.
        per = Methods.calculatePercentage(usedIntMemorySize, totalIntMemorySize)


        if (donutInternalStorage != null) {
            donutInternalStorage!!.setCurrentProgress(per.toInt())
        }

        // The external card is shown only when Methods.externalMounts lists a mount; the sizes
        // themselves come from extMemDirs, so a listed mount with only one dir entry shows zero
        // totals.
        if (Methods.externalMounts.size > 0) {
            // With a null type this returns one app-specific directory per shared storage volume,
            // and entries can be null for volumes that are not available.
            val extMemDirs = ContextCompat.getExternalFilesDirs(this, null)
            if (RelExtMemory != null) RelExtMemory!!.visibility = View.VISIBLE
            val totalEXTMemory = getTotalExternalMemorySize(extMemDirs)
            val availExtMemorySize = getAvailableExternalMemorySize(extMemDirs)
            val usedExtMemorySize = totalEXTMemory - availExtMemorySize
            if (tvUsedExtMemory != null) {
                tvUsedExtMemory!!.setText(resources.getString(R.string.used_memory) + "  " + formatSize(usedExtMemorySize))
            }
            if (tvFreeExtMemory != null) {
                tvFreeExtMemory!!.setText(resources.getString(R.string.free) + "  " + formatSize(availExtMemorySize))
            }
            if (tvTotalExtMemory != null) {
                tvTotalExtMemory!!.setText(resources.getString(R.string.total) + "  " + formatSize(totalEXTMemory))
            }
            // The "#" pattern rounds the percentage to a whole number before parsing, so 42.6
            // shows as 43, while internal storage and RAM truncate with toInt instead. Parsing with
            // the same format reads its own locale digits, and a zero total (NaN) shows as 0.
            val result = df.format(Methods.calculatePercentage(usedExtMemorySize, totalEXTMemory))
            val percent = df.parse(result)!!.toFloat()

            if (donutExternalStorage != null) {
                donutExternalStorage!!.setCurrentProgress(percent.toInt())
            }
        } else {
            if (RelExtMemory != null) RelExtMemory!!.visibility = View.GONE
        }

    }

    /* Displaying Memory information in the App */
    private fun showRAMUsage() {
        val totalRamMemorySize = totalRamMemorySize()
        val freeRamMemorySize = freeRamMemorySize()
        // Example: totalMem 4,294,967,296 and availMem 1,073,741,824 give 3,221,225,472 used,
        // which formatSize shows as "3 GB".
        val usedRamMemorySize = totalRamMemorySize - freeRamMemorySize
        if (tvUsedMemory != null) {
            tvUsedMemory!!.setText(resources.getString(R.string.used_memory) + "  " + formatSize(usedRamMemorySize))
        }
        if (tvFreeMemory != null) {
            tvFreeMemory!!.setText(resources.getString(R.string.free) + "  " + formatSize(freeRamMemorySize))
        }
        if (tvTotalMemory != null) {
            tvTotalMemory!!.setText(resources.getString(R.string.total) + "  " + formatSize(totalRamMemorySize))
        }

        // Truncated like the internal storage value, so 59.99 shows as 59.
        val per = Methods.calculatePercentage(usedRamMemorySize, totalRamMemorySize).toInt()
        if (donutRAMUsage != null) {
            donutRAMUsage!!.setCurrentProgress(per)
        }

    }


    /* calculating Memory values */
    private fun freeRamMemorySize(): Long {
        // Each helper makes its own getMemoryInfo query, so total and free come from two snapshots
        // taken a moment apart.
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    private fun totalRamMemorySize(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    private fun getAvailableInternalMemorySize(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        // The product is computed in Long, so 2,000,000 free blocks of 4,096 bytes give
        // 8,192,000,000 bytes without overflow.
        return availableBlocks * blockSize
    }

    private fun getTotalInternalMemorySize(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        return totalBlocks * blockSize
    }

    /**
     * Index 0 of getExternalFilesDirs is the primary shared storage, so index 1 is taken as the
     * removable volume; with only one entry, or a null one for an unavailable volume, the size is 0.
     */
    private fun getTotalExternalMemorySize(dirs: Array<File?>): Long {
        if (dirs.size > 1) {
            val path: File = dirs[1] ?: return 0
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }
        return 0
    }

    private fun getAvailableExternalMemorySize(dirs: Array<File?>): Long {
        if (dirs.size > 1) {
            val path: File = dirs[1] ?: return 0
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            return availableBlocks * blockSize
        }
        return 0
    }


    private fun formatSize(size: Long): String {
        // Zero and negative inputs print "0" with no unit, which covers the zero sizes returned
        // when no external volume is found.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is the whole number of 1024 steps in size: 1,536 gives
        // log10(1536)/log10(1024) ≈ 1.06, so 1, then 1536/1024 = 1.5 and the result is "1.5 KB".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        // "#,##0.#" keeps at most one decimal digit and groups thousands, so 1234.56 would print
        // as "1,234.6".
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    private fun setUpActionBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        // The title is set in code on the custom TextView rather than through the ActionBar.
        txt_actionTitle!!.text = "Memory Info"
        val iv_back: ImageView = findViewById(R.id.iv_back)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The built-in title and up arrow are turned off because the custom title view and iv_back
        // take their place.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        iv_back.setOnClickListener {
            it.startAnimation(pushanim)
            onBackPressedDispatcher.onBackPressed()
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner is requested again and a new interstitial manager
        // replaces the previous one each time the screen comes back.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd() {
        val adLayout: RelativeLayout? = findViewById(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this@MemoryInfoActivity, adLayout)
    }

    var interstitialAdManager: MyInterstitialAdsManager? = null
    private fun LoadInterstitialAd() {
        // Both callbacks finish the screen; they differ only in the flag, which is false after a
        // shown ad and true after a failure.
        interstitialAdManager = object : MyInterstitialAdsManager(this) {
            override fun onSuccessInterstitialAd() {
                BackScreen()
                // finish() does not return early, so the flag is still written after BackScreen
                // runs.
                EUGeneralHelper.is_show_interstitial_ad = false
            }

            override fun onFailedInterstitialAd() {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = true
            }
        }
    }

    override fun onBackPressed() {
        // When a manager exists, the interstitial is requested first and its success or failure
        // callback calls BackScreen.
        if (interstitialAdManager != null) {
            // super.onBackPressed is never called here; the screen closes only when one of the
            // manager's callbacks reaches BackScreen.
            interstitialAdManager!!.ShowInterstitialAd(this@MemoryInfoActivity)
        } else {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Turns off the transition animation for this back press.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Stops the RAM refresh and lets go of the static reference to this screen.
        mHandler.removeCallbacksAndMessages(null)
        // Compared by identity so a newer instance that has already replaced the reference is not
        // cleared by an older one being destroyed.
        if (memory_info_activity === this) memory_info_activity = null
        super.onDestroy()
    }

    fun BackScreen() {
        // Sets the open-ad flag before finish so it is already true when the previous screen
        // returns.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Assigned in setUpActionBar, which SetView calls during onCreate.
     */
    var txt_actionTitle: TextView? = null

    companion object {
        /**
         * Shared by all instances and holds the most recently set up MemoryInfoActivity, or null
         * once that one is destroyed.
         */
        var memory_info_activity: Activity? = null
    }
}
