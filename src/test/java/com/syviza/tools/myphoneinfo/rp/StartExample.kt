/*
 * Follows at most one hand-off: after the launcher activity runs and 20 s of main-looper time
 * pass, the first activity it started is built in its place, and its visible, non-blank texts are
 * printed depth-first.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app from its MAIN/LAUNCHER activity under Robolectric and prints the screen it lands on. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Twenty seconds is enough to cover timed hand-offs such as the splash's switch just under
        // 9 s; a second hop from the next screen is not followed.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS)
        val next: Intent? = shadowOf(activity).nextStartedActivity
        if (next != null) {
            val screen = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(screen, next).setup().get()
        }
        println("Screen: " + activity.javaClass.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is GONE or INVISIBLE cuts off its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Buttons are TextViews, so their labels print too.
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
