/*
 * Static helpers for the screens: a connectivity check, three toast methods and an exit
 * confirmation dialog. The three toast methods behave identically, each showing a short Toast of
 * the given message. The dialog reuses a layout and rewrites its header, message and button texts
 * before showing.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

object EUGeneralClass {

    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, meaning no active network, yields false through the == true
        // comparison.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun ShowInfoToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun ShowErrorToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun ShowSuccessToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks before leaving; yes closes every screen of the app.
     */
    fun ExitDialog(activity: Activity, exit_activity: Activity?) {
        val dialog = Dialog(activity, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Every id looked up below must exist in this layout, or the text assignments throw.
        dialog.setContentView(R.layout.dialog_rate)
        val btnYes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        dialog.findViewById<TextView>(R.id.dialog_conform_txt_header).text = "Exit"
        dialog.findViewById<TextView>(R.id.dialog_conform_txt_message).text = "Are you sure you want to exit?"
        btnYes.text = "Exit"
        btnNo.text = "Cancel"
        // The dialog is dismissed first, then finishAffinity closes the task's activities,
        // starting from exit_activity when it is given and from activity otherwise.
        btnYes.setOnClickListener {
            dialog.dismiss()
            (exit_activity ?: activity).finishAffinity()
        }
        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
