/*
 * Holds details of one installed app in mutable fields. Text fields start empty, and the icon and
 * PackageInfo start null.
 */
package com.syviza.tools.myphoneinfo.rp.classes

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable

class DeviceAppClass {

    var appName = ""
    var appIconDrawable: Drawable? = null
    var packageName = ""
    var versionName = ""
    var installTime = ""
    var lastUpdateTime = ""
    var flags = 0
    var packageInfo: PackageInfo? = null
}
