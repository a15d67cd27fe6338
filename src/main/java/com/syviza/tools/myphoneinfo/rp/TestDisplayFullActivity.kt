/*
 * Cycles a full-screen background through a fixed list of colors, one per tap, and then closes
 * itself. The count starts at 0 with black shown. Each tap increments the count and repaints, so
 * taps one to four show white, red, green and blue. The fifth tap finds the count at 4 and
 * finishes, returning to the previous screen.
 */
package com.syviza.tools.myphoneinfo.rp

import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity

class TestDisplayFullActivity : AppCompatActivity() {

    var count: Int = 0
    var rel_main: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetView()
    }

    private fun SetView() {
        // Runs before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_display_test_full_screen)
        test_display_full_activity = this
        rel_main = findViewById(R.id.relativeMain)
        rel_main!!.setBackgroundColor(Color.BLACK)
        rel_main!!.setOnClickListener {
            if (count == 4) {
                finish()
            } else {
                count += 1
                colorchooser()
            }
        }
    }

    /**
     * Called only after the increment, with count from 1 to 4, so a branch always assigns color
     * before the !! unwrap.
     */
    private fun colorchooser() {
        var color: Int? = null
        when (count) {
            0 -> {
                color = Color.BLACK
            }
            1 -> {
                color = Color.WHITE
            }
            2 -> {
                color = Color.RED
            }
            3 -> {
                color = Color.GREEN
            }
            4 -> {
                color = Color.BLUE
            }
        }

        rel_main!!.setBackgroundColor(color!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference set in SetView, so it is non-null only while this activity
        // exists.
        test_display_full_activity = null
    }

    companion object {
        var test_display_full_activity: AppCompatActivity? = null
    }
}
