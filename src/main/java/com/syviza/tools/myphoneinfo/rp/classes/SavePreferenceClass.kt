/*
 * Saves and reads an integer result code for each of twelve hardware tests through the FastSave
 * singleton. Each test has a setter and a getter that use the same key from the companion object,
 * so the getter returns whatever its setter last wrote. Every getter falls back to 2 when its key
 * holds no value. A stored 2 therefore reads the same as a test that never saved a result.
 */
package com.syviza.tools.myphoneinfo.rp.classes

import android.content.Context

import com.appizona.yehiahd.fastsave.FastSave

class SavePreferenceClass(private val context: Context) {

    /**
     * These are the keys for the test results. Each setter and its getter must use the same key.
     * The keys must also differ between tests, or one test's result overwrites another's.
     */
    companion object {
        const val PREFS_NAME = "Mobile_Test_Prefs"
        const val PREFS_DISPLAY_TEST = "display_test_status"
        const val PREFS_FLASHLIGHT_TEST = "flashlight_test_status"
        const val PREFS_LOUDSPEAKER_TEST = "loudspeaker_test_status"

        const val PREFS_EARSPEAKER_TEST = "earspeaker_test_status"
        const val PREFS_EARPROXIMITY_TEST = "earproximity_test_status"
        const val PREFS_lIGHT_SENSOR_TEST = "light_sensor_test_status"
        const val PREFS_VIBRATION_TEST = "vibration_test_status"
        const val PREFS_WIFI_TEST = "wifi_test_status"
        const val PREFS_BLUETOOTH_TEST = "bluetooth_test_status"
        const val PREFS_FINGETPRINT_TEST = "fingerprint_test_status"
        const val PREFS_VOLUME_UP_TEST = "volumeup_test_status"
        const val PREFS_VOLUME_DOWN_TEST = "volumedown_test_status"
    }



    /**
     * Saves the code exactly as given, with no range check, so any Int comes back unchanged from
     * the matching getter.
     */
    fun setDisplayResult(context: Context, display_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_DISPLAY_TEST,display_result_code)
    }

    /**
     * Returns the stored display code. It returns 2 before any save, and also after a save of 2.
     */
    fun getDisplayResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_DISPLAY_TEST,2)
    }

    fun setFlashlightResult(context: Context, flashlight_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_FLASHLIGHT_TEST,flashlight_result_code)
    }

    fun getFlashlightResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_FLASHLIGHT_TEST,2)
    }

    /**
     * Follows the display pair's pattern: the code is stored under PREFS_LOUDSPEAKER_TEST and read
     * back with a default of 2.
     */
    fun setLoudSpeakerResult(context: Context, loudspeaker_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_LOUDSPEAKER_TEST,loudspeaker_result_code)
    }

    fun getLoudSpeakerResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_LOUDSPEAKER_TEST,2)
    }

    fun setEarSpeakerResult(context: Context, earspeaker_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_EARSPEAKER_TEST,earspeaker_result_code)
    }

    fun getEarSpeakerResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_EARSPEAKER_TEST,2)
    }

    fun setEarproximityResult(context: Context, earproximity_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_EARPROXIMITY_TEST,earproximity_result_code)
    }

    fun getEarproximityResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_EARPROXIMITY_TEST,2)
    }

    /**
     * Writes under PREFS_lIGHT_SENSOR_TEST. getLightSensorResult must read that exact key for the
     * saved value to come back.
     */
    fun setLightSensorResult(context: Context, lightSensor_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_lIGHT_SENSOR_TEST,lightSensor_result_code)
    }

    fun getLightSensorResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_lIGHT_SENSOR_TEST,2)
    }

    fun setVibrationResult(context: Context, vibration_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_VIBRATION_TEST,vibration_result_code)
    }

    fun getVibrationResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_VIBRATION_TEST,2)
    }

    /**
     * Overwrites any earlier wifi code, because one key holds only the latest result.
     */
    fun setWifiResult(context: Context, wifi_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_WIFI_TEST,wifi_result_code)
    }

    fun getWifiResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_WIFI_TEST,2)
    }

    fun setBluetoothResult(context: Context, bluetooth_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_BLUETOOTH_TEST,bluetooth_result_code)
    }

    fun getBluetoothResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_BLUETOOTH_TEST,2)
    }

    /**
     * Writes under PREFS_FINGETPRINT_TEST, the key that getFingureprintResult reads. Renaming the
     * key on only one side loses saved results.
     */
    fun setFingureprintResult(context: Context, fingerprint_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_FINGETPRINT_TEST,fingerprint_result_code)
    }

    fun getFingureprintResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_FINGETPRINT_TEST,2)
    }

    fun setVolumeUpResult(context: Context, volume_up_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_VOLUME_UP_TEST,volume_up_result_code)
    }

    fun getVolumeUpResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_VOLUME_UP_TEST,2)
    }

    fun setVolumeDownResult(context: Context, volume_down_result_code: Int) {
        FastSave.getInstance().saveInt(PREFS_VOLUME_DOWN_TEST,volume_down_result_code)
    }

    /**
     * Like the other getters, this returns 2 when the volume down test has never saved a result.
     */
    fun getVolumeDownResult(context: Context): Int {
        return FastSave.getInstance().getInt(PREFS_VOLUME_DOWN_TEST,2)
    }

}
