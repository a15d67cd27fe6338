// Stand-in for FastSave (com.appizona.yehiahd.fastsave): values kept in SharedPreferences.
package com.appizona.yehiahd.fastsave

import android.content.Context
import android.content.SharedPreferences

class FastSave private constructor(private val prefs: SharedPreferences) {
    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)
    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getBoolean(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    companion object {
        private var instance: FastSave? = null
        @JvmStatic fun init(context: Context) { instance = FastSave(context.getSharedPreferences("FastSave", Context.MODE_PRIVATE)) }
        @JvmStatic fun getInstance(): FastSave = instance!!
    }
}
