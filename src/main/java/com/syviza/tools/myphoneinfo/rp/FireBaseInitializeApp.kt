/*
 * At process start, initializes FastSave and stores whether this app's installer package is the
 * Play Store's. The companion reads that flag and a REMOVE_ADS flag, and each reads as false until
 * it has been saved.
 */
package com.syviza.tools.myphoneinfo.rp

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.appizona.yehiahd.fastsave.FastSave

class FireBaseInitializeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        FastSave.init(applicationContext)
        // Android 11 (R) and above use getInstallSourceInfo, and older versions use
        // getInstallerPackageName. A NameNotFoundException, or no recorded installer, leaves null,
        // which saves false.
        val installer = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) packageManager.getInstallSourceInfo(packageName).installingPackageName
            else packageManager.getInstallerPackageName(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", installer == "com.android.vending")
    }

    companion object {
        @JvmStatic
        fun IsAdPurchased(): Boolean = FastSave.getInstance().getBoolean("REMOVE_ADS", false)

        @JvmStatic
        fun IsGooglePlayUser(): Boolean = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)
    }
}
