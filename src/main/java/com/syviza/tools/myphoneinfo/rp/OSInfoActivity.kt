/*
 * Shows the running device's Android release, SDK level, build ID, build time and security patch,
 * and offers a confirm dialog that opens the system update settings. onCreate inflates the layout,
 * wires the toolbar and views, then fills the text views once from Build. Each onResume loads a
 * banner and rebuilds the interstitial manager. The back arrow and system back both go through
 * onBackPressed: with a manager present, its callbacks call BackScreen, which sets a helper flag
 * and finishes the screen without a transition.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.syviza.tools.myphoneinfo.rp.appads.AdNetworkClass
import com.syviza.tools.myphoneinfo.rp.appads.MyInterstitialAdsManager

import java.util.Date

class OSInfoActivity : AppCompatActivity()
{
    /**
     * Stays null until the first onResume, and is replaced with a fresh instance on every resume,
     * so onBackPressed always uses the newest one.
     */
    var interstitialAdManager: MyInterstitialAdsManager? = null

    //Action Bar Related
    var actionBar: ActionBar? = null

    //Animation Related
    var objAnimation: Animation? = null

    var txt_actionTitle: TextView? = null
    lateinit var txtVersion: TextView
    lateinit var txtSDKVersion: TextView
    lateinit var txtVersionCode: TextView
    lateinit var txtVersionName: TextView
    lateinit var txtAPILevel: TextView
    lateinit var txtBuildID: TextView
    lateinit var txtBuildTime: TextView
    lateinit var txtSecurityPatch: TextView
    lateinit var btnCheckUpdate: Button

    companion object
    {
        // A static handle to the live screen, set in SetView and cleared in onDestroy.
        var os_info_activity: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        SetView()
    }

    //set view
    private fun SetView()
    {
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_os_info)
        os_info_activity = this

        setUpActionBar()

        //initialize animation
        objAnimation = AnimationUtils.loadAnimation(this@OSInfoActivity, R.anim.buttonpush)

        //os info
        txtVersion = findViewById(R.id.os_txt_version)
        txtSDKVersion = findViewById(R.id.os_txt_sdk_version)
        txtVersionCode = findViewById(R.id.os_txt_version_code)
        txtVersionName = findViewById(R.id.os_txt_version_name)
        txtAPILevel = findViewById(R.id.os_txt_api_level)
        txtBuildID = findViewById(R.id.os_txt_build_id)
        txtBuildTime = findViewById(R.id.os_txt_build_time)
        txtSecurityPatch = findViewById(R.id.os_txt_security_patch)
        btnCheckUpdate = findViewById(R.id.btn_check_update)

        // Must run after every lateinit view above is assigned; reading one earlier throws
        // UninitializedPropertyAccessException.
        getOSInfo()
        btnCheckUpdate.setOnClickListener {
            btnCheckUpdate.startAnimation(objAnimation)
            ConformDialog()
        }
    }


    /**
     * Reuses the rate dialog layout, overriding its header, message and button labels in code so
     * it serves as an update confirmation.
     */
    fun ConformDialog() {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)

        val btnYes = dialog.findViewById<View>(R.id.dialog_conform_btn_yes) as Button
        val btnNo = dialog.findViewById<View>(R.id.dialog_conform_btn_no) as Button

        val txtHeader = dialog.findViewById<View>(R.id.dialog_conform_txt_header) as TextView
        val txtMessage = dialog.findViewById<View>(R.id.dialog_conform_txt_message) as TextView
        txtHeader.text = "OS Update"
        txtMessage.text = "This function will redirect you to device default System update page.\nAre you sure you want to continue?"
        btnYes.text = "Setting"
        btnNo.text = "Cancel"

        btnYes.setOnClickListener {
            // If no activity can handle the intent, the exception is logged and the dialog still
            // closes.
            try {
                openSettingsPage(this@OSInfoActivity, Settings.ACTION_SYSTEM_UPDATE_SETTINGS)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun getOSInfo() {
        val mVersionCode = Build.VERSION.RELEASE
        val sdk = Build.VERSION.SDK_INT
        val securityPatch = Build.VERSION.SECURITY_PATCH
        val buildID = Build.ID
        // Build.TIME is milliseconds since the epoch, so Date shows it in the device's default
        // time zone via toString.
        val buildTime = Date(Build.TIME)
        var ret: Int? = -1
        val tmpString = StringBuilder()
        tmpString.append("android : ").append(Build.VERSION.RELEASE)
        // look up the VERSION_CODES constant that matches the running SDK level
        val fields = Build.VERSION_CODES::class.java.fields
        var fieldName = ""
        // Reflection lists every public VERSION_CODES constant, and the loop stops at the first
        // one equal to the running level, so fieldName and ret name that level.
        for (field in fields) {
            fieldName = field.name
            try {
                ret = field.getInt(Any())
            } catch (e: java.lang.IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            if (ret == Build.VERSION.SDK_INT) {
                tmpString.append(" : ").append(fieldName).append(" : ").append("sdk=").append(ret)
                break
            }
        }
        Log.d("OS Version:", "OS: $tmpString")
        // On an SDK 29 device the loop stops at the Q constant, so this shows "Android Q" and the
        // next line shows "SDK Version : 29".
        txtVersion.text = "Android $fieldName"
        txtSDKVersion.text = "SDK Version : $ret"
        txtVersionCode.text = mVersionCode
        txtVersionName.text = fieldName
        // Concatenating with an empty string turns the Int into the text the TextView needs.
        txtAPILevel.text = "" + sdk
        txtBuildID.text = buildID
        txtBuildTime.text = buildTime.toString()
        txtSecurityPatch.text = securityPatch
    }

    /**
     * Prefers the requested settings screen; falls back to the general settings screen on API 16
     * to 18, or when nothing resolves the requested action.
     */
    fun openSettingsPage(context: Context, setting: String) {
        var intent = Intent(setting, null)
        val isOldVersion =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
        val areSettingsAvailable = areSettingsAvailable(context, intent)
        // Compared with false because the helper's return type is nullable Boolean.
        if (isOldVersion || areSettingsAvailable == false) {
            intent = Intent(Settings.ACTION_SETTINGS)
        }
        // NEW_TASK lets this start from any Context, not just an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which an implicit
     * startActivity requires, so a true result means the launch can resolve. An empty list gives
     * false.
     */
    fun areSettingsAvailable(context: Context, intent: Intent): Boolean? {
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return list.size > 0
    }

    private fun getAndroidVersion(sdk: Int): String {
        return when (sdk) {
            1 -> "petit-1.0)-27 April 2009"
            2 -> "Petit Four-1.1)-27 April 2009"
            3 -> "Cupcake-1.5)-27 April 2009"
            4 -> "Donut-1.6)-15 September 2009"
            5 -> "Eclair-2.0)-26 October 2009"
            6 -> "Eclair-2.0.1)-3 December 2009"
            7 -> "Eclair-2.1)-12 January 2010"
            8 -> "Froyo-2.2)-20 May 2010"
            9 -> "Gingerbread-2.3)-6 December 2010"
            10 -> "Gingerbread-2.3.3)-9 February 2011"
            11 -> "Honeycomb-3.0)-22 February 2011"
            12 -> "Honeycomb-3.1)-10 May 2011"
            13 -> "Honeycomb-3.2)-15 July 2011"
            14 -> "Ice Cream Sandwich-4.0)-18 October 2011"
            15 -> "Ice Cream Sandwich-4.0.3)-16 December 2011"
            16 -> "Jelly Bean-4.1)-9 July 2012"
            17 -> "Jelly Bean-4.2)-13 November 2012"
            18 -> "Jelly Bean-4.3)-24 July 2013"
            19 -> "KitKat-4.4)-31 October 2013"
            20 -> "KitKat Watch-4.4)-25 June 2014"
            21 -> "Lollipop-5.0)-12 November 2014"
            22 -> "Lollipop-5.1)-9 March 2015"
            23 -> "Marshmallow-6.0)-5 October 2015"
            24 -> "Nougat-7.0)-22 August 2016"
            25 -> "Nougat-7.1.1)-4 October 2016"
            26 -> "Oreo-8.0)-21 August 2017"
            27 -> "Oreo-8.1)-5 December 2017"
            28, 29 -> "Pie-9.0)-6 August 2018"
            else -> ""
        }
    }

    /**
     * Hides the toolbar's built-in title and uses the custom title TextView instead.
     */
    private fun setUpActionBar() {
        val toolbar: Toolbar =
            findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        txt_actionTitle = findViewById<View>(R.id.toolbar_title) as TextView
        txt_actionTitle!!.text = "OS Info"
        val iv_back = findViewById<View>(R.id.iv_back) as ImageView
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // The back icon animates, then goes through onBackPressed so it takes the same
        // interstitial path as the system back key.
        iv_back.setOnClickListener {
            iv_back.startAnimation(objAnimation)
            onBackPressed()
        }
    }

    /**
     * Ads load on every resume, not just on creation, so returning to the screen reloads the
     * banner and rebuilds the interstitial manager.
     */
    override fun onResume()
    {
        super.onResume()
        AdMobConsent()
    }

    private fun AdMobConsent()
    {
        LoadBannerAd()
        LoadInterstitialAd()
    }

    private fun LoadBannerAd()
    {
        var ad_layout = findViewById<RelativeLayout>(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout)
    }

    private fun LoadInterstitialAd()
    {
        // An anonymous subclass, so the ad result callbacks can close this screen.
        interstitialAdManager = object : MyInterstitialAdsManager(this@OSInfoActivity)
        {
            override fun onSuccessInterstitialAd()
            {
                // Leaves the screen once the interstitial is done, then clears the flag; failure
                // leaves too and sets it back to true.
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = false
            }

            override fun onFailedInterstitialAd()
            {
                BackScreen()
                EUGeneralHelper.is_show_interstitial_ad = true
            }
        }
    }

    override fun onBackPressed()
    {
        // With a manager present, leaving goes through the interstitial, whose success or failure
        // callback calls BackScreen; otherwise leave directly.
        if (interstitialAdManager != null)
        {
            interstitialAdManager!!.ShowInterstitialAd(this)
        } else
        {
            BackScreen()
            EUGeneralHelper.is_show_interstitial_ad = true
        }
        // Passing 0 for both animations turns off the transition for the leave request.
        overridePendingTransition(0, 0)
    }

    /**
     * Internal so the anonymous ad manager can call it; the flag is set before finish, and the
     * transition is turned off again here.
     */
    internal fun BackScreen()
    {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy()
    {
        // Clears the static handle only if it still points here, so a newer instance that has
        // already replaced it keeps its reference.
        if (os_info_activity === this) os_info_activity = null
        super.onDestroy()
    }
}
