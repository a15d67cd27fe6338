/*
 * Mutable record for one installed app: name, package, version, timestamps and SDK level as
 * strings, plus permissions and icon data.
 */
package com.syviza.tools.myphoneinfo.rp.classes

import android.graphics.Bitmap

class UpdateRequireAppsClass {
    var row_id: Int = 0
    var app_name: String = ""
    var app_package: String = ""
    var app_version: String = ""
    var install_time: String = ""
    var last_update_time: String = ""
    var check_update: String = ""
    var target_sdk_version: String = ""
    var app_path: String = ""
    var require_permissions: Array<String>? = null
    /**
     * Raw icon bytes and the Bitmap are separate fields; both start null.
     */
    var icon_byte: ByteArray? = null
    var icon_bitmap: Bitmap? = null
}
