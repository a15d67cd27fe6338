// Stand-in for the exit-screen library (rb.exit.nativelibrary): shows no ad, lets the user leave the app.
package rb.exit.nativelibrary

import android.app.Activity

object MyExitView {
    private var activity: Activity? = null

    fun init(activity: Activity) { this.activity = activity }

    fun OpenExitScreen(isAdPurchased: Boolean, isGooglePlayUser: Boolean, adId: String) { activity?.finishAffinity() }
}
