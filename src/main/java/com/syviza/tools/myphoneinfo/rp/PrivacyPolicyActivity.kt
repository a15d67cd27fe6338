/*
 * Shows the privacy policy page in a WebView, with a loading dialog over it until the first page
 * finishes. SetView() shows the dialog before starting the load, and the client's onPageFinished
 * dismisses it. The dialog and its message view are held in the companion, so every instance
 * shares them, and onDestroy dismisses and clears them.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

class PrivacyPolicyActivity : Activity() {
    protected var privacy_web_view: WebView? = null
    var dialog_message = "Fetching Privacy & Policy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        SetView()
    }

    private fun SetView() {
        setContentView(R.layout.activity_privacy_policy)
        // Sets the shared is_show_open_ad flag every time this screen is built.
        EUGeneralHelper.is_show_open_ad = true
        // The dialog is shown before the load starts, so it is already up when onPageFinished
        // dismisses it.
        ShowLoadingDialog(dialog_message)
        privacy_web_view = findViewById<View>(R.id.privacy_web_view) as WebView
        privacy_web_view!!.webViewClient = MyWebViewClient()
        privacy_web_view!!.settings.useWideViewPort = true
        privacy_web_view!!.settings.loadWithOverviewMode = true
        privacy_web_view!!.settings.setSupportZoom(true)
        privacy_web_view!!.settings.builtInZoomControls = true
        privacy_web_view!!.loadUrl(
            "http://policy-host.example/app/privacy_policy.html"
        )
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Every link loads in this same WebView and true is returned, so no other app takes over
         * navigation. Later pages show no loading dialog.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Runs for every page, including link navigations. After the first page the dialog is
         * already closed, and dismissing it again does nothing.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DismissLoadingDialog()
        }
    }

    /**
     * Each call replaces the companion's dialog reference, so DismissLoadingDialog can reach only
     * the most recent dialog.
     */
    fun LoadingDialog(message : String) {
        loading_dialog =  Dialog(this, R.style.TransparentBackground)

        loading_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading_dialog!!.setContentView(R.layout.dialog_loading)

        loading_dialog_message = loading_dialog!!.findViewById<View>(R.id.dialog_loading_txt_message) as TextView
        loading_dialog_message!!.text = message
        loading_dialog!!.show()
    }

    private fun ShowLoadingDialog(message : String){
        LoadingDialog(message)
    }

    companion object {
        private var loading_dialog: Dialog? = null
        private var loading_dialog_message: TextView? = null

        private fun DismissLoadingDialog() {
            if (loading_dialog != null) {
                loading_dialog!!.dismiss()
            }
        }
    }

    override fun onBackPressed() {
        BackScreen()
    }

    /**
     * Passing 0 for both animations closes the screen without a transition.
     */
    fun BackScreen() {
        finish()
        overridePendingTransition(0, 0)

    }

    override fun onDestroy() {
        // A screen left before its page finished still shows the dialog; it goes with the screen.
        DismissLoadingDialog()
        // Clearing the static references stops them from keeping this activity's dialog and view
        // after the activity is gone.
        loading_dialog = null
        loading_dialog_message = null
        super.onDestroy()
    }
}
