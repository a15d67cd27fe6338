/*
 * Shows details of one installed package taken from AppConstants.selected_package_info (label,
 * icon, version, target SDK, source path and requested permissions) inside a FoldingCell. onCreate
 * sets up the toolbar, binds the views and then calls setValues, which fills the text and wires
 * three action rows. Each row writes action_name and opens a confirmation dialog, whose confirm
 * button reads action_name again to choose an intent. A banner ad is loaded on every resume, and
 * leaving through back sets EUGeneralHelper.is_show_open_ad before finishing with no transition
 * animation.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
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
import com.syviza.tools.myphoneinfo.rp.classes.FoldingCell

class InstalledApkInfoActivity : AppCompatActivity() {

    var installed_apk_info_activity: Activity? = null
    var actionBar: ActionBar? = null
    var txt_actionTitle: TextView? = null
    var pushanim: Animation? = null

    var folding_cell: FoldingCell? = null
    var package_info: PackageInfo? = null
    var txt_app_name: TextView? = null
    var txt_app_version: TextView? = null
    var txt_app_permission: TextView? = null
    var txt_target_version: TextView? = null
    var txt_app_path: TextView? = null
    var txt_app_open: TextView? = null
    var txt_app_update: TextView? = null
    var txt_app_uninstall: TextView? = null
    var img_icon: ImageView? = null
    var rel_open_app: RelativeLayout? = null
    var rel_update_app: RelativeLayout? = null
    var rel_uninstall_app: RelativeLayout? = null
    var is_update_available: Boolean = false
    /**
     * Shared mode flag: each row's listener writes it just before ConformUninstallDialog, and both
     * the dialog's labels and its confirm handler compare it case-insensitively against "update",
     * "uninstall" and "launch".
     */
    var action_name: String = "uninstall"

    /////////////////////////////////    Activity Methods     ///////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apk_info)
        installed_apk_info_activity = this
        pushanim = AnimationUtils.loadAnimation(this, R.anim.buttonpush)
        EUGeneralHelper.is_show_open_ad = true

        // Runs outside the try, so an exception while setting up the toolbar is not caught here.
        setUpActionBar()
        try {
            // If no package was selected, package_info stays null and the first package_info!! in
            // setValues throws; the catch below logs it and the screen is left unfilled.
            if (AppConstants.selected_package_info != null) {
                package_info = AppConstants.selected_package_info
            }
            rel_open_app = findViewById(R.id.open_rel) as RelativeLayout
            rel_update_app = findViewById(R.id.update_rel) as RelativeLayout
            rel_uninstall_app = findViewById(R.id.uninstall_rel) as RelativeLayout
            img_icon = findViewById(R.id.icon_iv) as ImageView
            txt_app_name = findViewById(R.id.appname_tv) as TextView
            txt_app_version = findViewById(R.id.version_tv) as TextView
            txt_app_permission = findViewById(R.id.permition_tv) as TextView
            txt_target_version = findViewById(R.id.targetsdk_tv) as TextView
            txt_app_path = findViewById(R.id.path_tv) as TextView
            txt_app_open = findViewById(R.id.open_tv) as TextView
            txt_app_update = findViewById(R.id.update_tv) as TextView
            txt_app_uninstall = findViewById(R.id.uninstall_tv) as TextView
            folding_cell = findViewById(R.id.folding_cell) as FoldingCell
            folding_cell!!.setOnClickListener { folding_cell!!.toggle(false) }
            // Must come after every findViewById above, because setValues dereferences the bound
            // views with !!.
            setValues()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setValues() {
        val app_name = packageManager
            .getApplicationLabel(package_info!!.applicationInfo).toString()
        txt_app_name!!.text = app_name
        val icon = packageManager
            .getApplicationIcon(package_info!!.applicationInfo)
        // Captured once and handed to the dialog for all three actions, so every action targets
        // the displayed package.
        val package_name = package_info!!.packageName
        img_icon!!.setImageDrawable(icon)
        txt_app_version!!.text = "Version:" + package_info!!.versionName
        // The int is turned into text, so a package targeting 33 shows "Target Sdk Version: 33".
        txt_target_version!!.text = "Target Sdk Version: " + Integer.toString(package_info!!.applicationInfo.targetSdkVersion)
        txt_app_path!!.text = "Path: " + package_info!!.applicationInfo.sourceDir

        rel_open_app!!.setOnClickListener {
            action_name = "launch"
            ConformUninstallDialog(package_name)
        }

        rel_update_app!!.setOnClickListener {
            action_name = "update"
            ConformUninstallDialog(package_name)
        }

        rel_uninstall_app!!.setOnClickListener {
            action_name = "uninstall"
            ConformUninstallDialog(package_name)
        }
        // A null permission array shows "-", while an empty array shows the empty string that
        // getPermissions returns.
        if (package_info!!.requestedPermissions != null) {
            txt_app_permission!!.text = getPermissions(package_info!!.requestedPermissions)
        } else {
            txt_app_permission!!.text = "-"
        }
    }

    //////////////////////////////////    Set-Up ActionBar & its Methods    //////////////////////
    private fun setUpActionBar() {
        // The toolbar's built-in title is hidden below, and the custom toolbar_title TextView
        // shows the heading instead.
        val mActionBarToolbar: Toolbar = findViewById(R.id.toolbar_actionbar)
        txt_actionTitle = findViewById(R.id.toolbar_title)
        txt_actionTitle!!.text = "Application Info"
        val imgBack: ImageView = findViewById(R.id.iv_back) as ImageView
        setSupportActionBar(mActionBarToolbar)
        actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar!!.setDisplayShowHomeEnabled(true)
        // The back icon goes through onBackPressed, so backScreen's flag and finish logic also run
        // for this button.
        imgBack.setOnClickListener {
            it.startAnimation(pushanim)
            onBackPressed()
        }

    }

    /**
     * Builds a new dialog on each call, so a click while a dialog is open stacks a second one.
     */
    private fun ConformUninstallDialog(app_package: String) {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)
        val dialog_btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val dialog_btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val dialog_txt_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val dialog_txt_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        var start_btn = ""
        var end_btn = ""
        var header = ""
        var cancel_btn = "Cancel"
        // The header view gets start_btn and the message view gets header. For example, "update"
        // puts "Update" in the header and the Play Store question in the message, with "Continue"
        // on the confirm button.
        if (action_name.equals("update", ignoreCase = true)) {
            start_btn = "Update"
            end_btn = "Continue"
            header =
                "This function redirect you to Google play-store page for update your app." + "\n\nAre you sure you want to open google play-store?"
        } else if (action_name.equals("uninstall", ignoreCase = true)) {
            header = "Are you sure you want to un-install this app?"
            start_btn = "Uninstall"
            end_btn = "Uninstall"
        } else if (action_name.equals("launch", ignoreCase = true)) {
            start_btn = "Open"
            end_btn = "Open"
            header = "Are you sure you want to open this app?"
        } else {
            // This branch is reached only by an unrecognised action. It blanks the cancel label,
            // and the other labels keep their empty defaults, so the confirm button then does
            // nothing but dismiss.
            cancel_btn = ""
        }
        dialog_txt_header.text = start_btn
        dialog_txt_message.text = header
        dialog_btn_yes.text = end_btn
        dialog_btn_no.text = cancel_btn

        // action_name is read when the button is clicked, not when the dialog is built; both use
        // the same value unless another row sets it in between.
        dialog_btn_yes.setOnClickListener {
            dialog.dismiss()
            if (action_name.equals("update", ignoreCase = true)) {
                try {
                    // Tries the AppConstants.ROOT_PLAY_STORE_DEVICE URI first, and only if no
                    // activity can handle it falls back to the web details URL. That second start
                    // is not wrapped in a try.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(AppConstants.ROOT_PLAY_STORE_DEVICE + app_package)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$app_package")
                        )
                    )
                }

            } else if (action_name.equals("uninstall", ignoreCase = true)) {
                // ACTION_DELETE with a package: URI asks the system to uninstall that package, and
                // the system shows its own prompt.
                startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$app_package")))
            } else if (action_name.equals("launch", ignoreCase = true)) {
                try {
                    // getLaunchIntentForPackage can return null when the package has no launchable
                    // activity, and any exception from starting the result is caught and logged.
                    val i = packageManager.getLaunchIntentForPackage(app_package)
                    startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        dialog_btn_no.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    // Joins the requested permissions, each followed by a comma and a line break
    private fun getPermissions(permissions: Array<String>): String {
        // Builds the result by repeated concatenation. For example, ["a", "b"] gives "a,\nb,\n",
        // which keeps a trailing comma and line break.
        var permission = ""
        for (i in permissions.indices) {
            // An empty array leaves the loop unrun and returns an empty string.
            permission = "$permission${permissions[i]},\n"
        }
        return permission
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the launched app, the store or the
        // uninstall prompt, so the banner is requested again each time.
        AdMobConsent()
    }

    private fun AdMobConsent() {
        LoadBannerAd()
    }

    private fun LoadBannerAd() {
        val ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        AdNetworkClass.ShowBannerAd(this, ad_layout)
    }


    /**
     * super finishes the activity first, and backScreen then sets the ad flag and calls finish
     * again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backScreen()
    }

    private fun backScreen() {
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }
}
