/*
 * Asks for and checks the runtime permissions the app uses, picking the set by Android version:
 * from API 33 (TIRAMISU) audio-media access takes the place of the two external-storage
 * permissions. The instance keeps the activity it was built with, and every check, request and
 * dialog runs against that activity. permissions() and RequestPermissions() read the companion's
 * arrays, while HasPermission() and checkRequestPermissionRationale() list their permissions
 * inline, so changing an array means changing those two methods as well. openSettingDialog()
 * offers to open this app's details page in system settings.
 */
package com.syviza.tools.myphoneinfo.rp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionClass(activity: Activity) {
    /**
     * Set once in init and used by every method. It is separate from the public activity property,
     * so assigning activity later does not change which activity the methods use.
     */
    private var mActivity: Activity
    var activity : Activity = activity

    init {
        mActivity = activity
    }

    /**
     * Chooses between the two companion arrays by SDK level. Both arrays are shared public vars,
     * so replacing one changes the result for every instance.
     */
    fun permissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) all_permissions_33
        else all_permissions
    }

    /**
     * The outcome arrives later in the activity's onRequestPermissionsResult with
     * REQUEST_CODE_STORAGE_PERMISSION (1). An exception from the request is printed and otherwise
     * ignored, so a failed call gives the caller no signal.
     */
    fun RequestPermissions() {
        try {
            ActivityCompat.requestPermissions(
                mActivity,
                permissions(),
                REQUEST_CODE_STORAGE_PERMISSION
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True only when every permission in the version's set is granted, and the && chain stops at
     * the first one that is not. On API 33+ the set is audio media, camera, phone state and both
     * Bluetooth permissions; below that, the storage pair replaces audio media.
     */
    fun HasPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.READ_MEDIA_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED)
        }else {
            (ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
                    // The Bluetooth pair exists from API 31 (S) only; below it there is none to grant.
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                mActivity, Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED)))
        }
    }

    /**
     * True if the platform says any one permission in the version's set warrants an explanation,
     * which is the case for a permission that was denied before and can still be requested. The ||
     * chain stops at the first such permission.
     */
    fun checkRequestPermissionRationale(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.READ_PHONE_STATE
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.CAMERA
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.READ_MEDIA_AUDIO
            )|| ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.BLUETOOTH_SCAN
            )|| ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.BLUETOOTH_CONNECT
            ))
        }else {
            (ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.READ_PHONE_STATE
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.CAMERA
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )|| ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )|| ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.BLUETOOTH_SCAN
            )|| ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.BLUETOOTH_CONNECT
            ))
        }
    }

    /**
     * Each call builds a new dialog from the dialog_rate layout and reuses its confirm-dialog
     * views to show a permission-denied title and message.
     */
    fun openSettingDialog() {

        val mRateDialog =  Dialog(mActivity, R.style.TransparentBackground)
        mRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mRateDialog.setContentView(R.layout.dialog_rate)


        val btn_yes = mRateDialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = mRateDialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val tv_tittle = mRateDialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val tv_msg = mRateDialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        val dialog_tittle: String = mActivity.resources.getString(R.string.lbl_permission_denied)
        val dialog_msg: String = mActivity.resources.getString(R.string.lbl_permission_denied_message)

        tv_tittle.text = dialog_tittle
        tv_msg.text = dialog_msg

        // The button labels are literal strings rather than resources, so they are not translated.
        btn_yes.text = "Settings"
        btn_no.text = "Cancel"

        btn_yes.setOnClickListener {

            //Open the specific App Info page:
            try {
                // The package URI built from packageName selects this app's details page, and
                // NEW_TASK lets that page start in its own task.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", mActivity.packageName, null)
                mActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            // The dialog closes whether or not the settings screen could be opened.
            mRateDialog.dismiss()
        }

        btn_no.setOnClickListener {
            mRateDialog.dismiss()
        }

        mRateDialog.show()
    }


    companion object {
        /**
         * Because it is private, code outside this class cannot refer to it by name when matching
         * the result and has to compare against the value 1.
         */
        private val REQUEST_CODE_STORAGE_PERMISSION = 1
        /**
         * The set used before API 33, passed in this order; the arrays in the permission result
         * follow the same order.
         */
        var all_permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )

        /**
         * The API 33+ set, in which READ_MEDIA_AUDIO takes the place of the two storage
         * permissions.
         */
        var all_permissions_33 = arrayOf(
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    }
}
