/*
 * Holds process-wide mutable values that any code in the app can read or overwrite, a set of fixed
 * string keys, and one helper that turns epoch milliseconds into day-month-year and hours:minutes
 * text.
 */
package com.syviza.tools.myphoneinfo.rp

import android.annotation.SuppressLint
import android.content.pm.PackageInfo

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Suppresses lint's warning about the SimpleDateFormat in setDateFormat being built without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
object AppConstants {
    var ROOT_PLAY_STORE_DEVICE: String? = "market://details?id="
    var sensorType: Int? = 0
    var sensorName: String? = ""
    var sensorIcon: ByteArray? = null
    var appsSelection: Int? = 1
    var selected_package_info: PackageInfo? = null

    const val PREFS_NAME: String = "Mobile_Test_Prefs"
    const val PREFS_DISPLAY_TEST: String = "display_test_status"
    const val PREFS_FINGETPRINT_TEST: String = "fingerprint_test_status"
    const val PREFS_FLASHLIGHT_TEST: String = "flashlight_test_status"
    const val PREFS_lIGHT_SENSOR_TEST: String = "light_sensor_test_status"
    const val PREFS_EARPROXIMITY_TEST: String = "earproximity_test_status"
    const val PREFS_EARSPEAKER_TEST: String = "earspeaker_test_status"
    const val PREFS_LOUDSPEAKER_TEST: String = "loudspeaker_test_status"
    const val PREFS_VOLUME_UP_TEST: String = "volumeup_test_status"
    const val PREFS_VOLUME_DOWN_TEST: String = "volumedown_test_status"
    const val PREFS_VIBRATION_TEST: String = "vibration_test_status"
    const val PREFS_BLUETOOTH_TEST: String = "bluetooth_test_status"
    const val PREFS_WIFI_TEST: String = "wifi_test_status"

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * threads. The result follows the device's default time zone and locale, and HH gives a
     * 24-hour clock.
     */
    fun setDateFormat(time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        return sdf.format(date)
    }
}
