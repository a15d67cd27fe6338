// Stand-in for the User Messaging Platform (com.google.android.ump): consent is not required and no form is available.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var tag = false
        fun setTagForUnderAgeOfConsent(tag: Boolean) = apply { this.tag = tag }
        fun build() = ConsentRequestParameters(tag)
    }
}

interface ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener)
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(formError: FormError?) }
}

interface ConsentInformation {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener)
    fun getConsentStatus(): Int
    fun isConsentFormAvailable(): Boolean

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(formError: FormError) }
}

object UserMessagingPlatform {
    private val consentInformation = object : ConsentInformation {
        override fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, success: ConsentInformation.OnConsentInfoUpdateSuccessListener, failure: ConsentInformation.OnConsentInfoUpdateFailureListener) {
            // The params are ignored and failure is never called, whereas the real SDK can report
            // a failure, for example when it cannot reach its server.
            Handler(Looper.getMainLooper()).post { success.onConsentInfoUpdateSuccess() }
        }
        // Fixed even before any update has run, while the real SDK reports UNKNOWN on a first run
        // until an update has completed.
        override fun getConsentStatus() = ConsentInformation.ConsentStatus.NOT_REQUIRED
        override fun isConsentFormAvailable() = false
    }

    @JvmStatic fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic fun loadConsentForm(context: Context, success: OnConsentFormLoadSuccessListener, failure: OnConsentFormLoadFailureListener) {
        Handler(Looper.getMainLooper()).post { failure.onConsentFormLoadFailure(FormError(3, "No form available.")) }
    }

    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(consentForm: ConsentForm) }
    fun interface OnConsentFormLoadFailureListener { fun onConsentFormLoadFailure(formError: FormError) }
}
