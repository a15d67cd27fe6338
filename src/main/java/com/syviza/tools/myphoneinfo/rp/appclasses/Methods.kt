/*
 * Gathers device facts for the info screens: network addresses and connection type, MAC address,
 * removable mount points and thermal zone readings. It reads them from Java networking classes,
 * ConnectivityManager and kernel files under /proc and /sys. Every function is stateless apart
 * from thermalDir, the directory ThermalDetail lists.
 */
package com.syviza.tools.myphoneinfo.rp.appclasses

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.syviza.tools.myphoneinfo.rp.EUGeneralClass
import com.syviza.tools.myphoneinfo.rp.R
import com.syviza.tools.myphoneinfo.rp.classes.ThermalInfo
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface

object Methods {

    /** Where the kernel lists its thermal zones. */
    var thermalDir = File("/sys/class/thermal")

    /**
     * Disables the view for a second so a second tap does nothing.
     */
    fun avoidDoubleClicks(view: View) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 1000)
    }

    fun isNetworkConnected(context: Context): Boolean = EUGeneralClass.isOnline(context)

    /**
     * First non-loopback address of any interface, IPv4 or IPv6 as asked; "" when there is none.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
            for (address in networkInterface.inetAddresses) {
                // The equality selects IPv4 addresses when useIPv4 is true and non-IPv4 addresses
                // when it is false.
                if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                    // Drops an IPv6 scope suffix, so "fe80::1%wlan0" becomes "fe80::1".
                    return address.hostAddress!!.substringBefore('%')
                }
            }
        }
        return ""
    }

    /**
     * The R.string.wifi text on Wi-Fi, the R.string.network text on any other network, else "".
     */
    fun isWifiConnected(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) return ""
        return context.getString(if (info.type == ConnectivityManager.TYPE_WIFI) R.string.wifi else R.string.network)
    }

    /**
     * Hardware address of the named interface as "aa:bb:..", or "" when it has none.
     */
    fun getMACAddress(interfaceName: String): String {
        val mac = NetworkInterface.getByName(interfaceName)?.hardwareAddress ?: return ""
        // Each byte prints as two uppercase hex digits; Java formats a negative byte as unsigned,
        // so -1 gives "FF".
        return mac.joinToString(":") { String.format("%02X", it) }
    }

    /**
     * Float division never throws: 25 of 200 gives 12.5, while a total of 0 gives Infinity or NaN.
     */
    fun calculatePercentage(value: Long, total: Long): Float = value * 100f / total

    /**
     * Mount points of removable storage listed in /proc/mounts.
     */
    val externalMounts: List<String>
        get() = File("/proc/mounts").let { if (it.canRead()) it.readLines() else emptyList() }
            .map { it.split(" ") }.filter { it.size > 1 && it[1].startsWith("/mnt/media_rw/") }.map { it[1] }

    /**
     * One ThermalInfo per /sys/class/thermal/thermal_zone* with a readable type and temp
     * (millidegrees), shown in °C or °F; empty where there are none.
     */
    fun ThermalDetail(inCelsius: Boolean): ArrayList<ThermalInfo> {
        val list = ArrayList<ThermalInfo>()
        // listFiles returns null when the directory cannot be listed, which yields an empty list.
        val zones = thermalDir.listFiles { f -> f.name.startsWith("thermal_zone") } ?: return list
        // Sorts numerically, so thermal_zone10 follows thermal_zone2; a suffix that is not a
        // number sorts as 0.
        for (zone in zones.sortedBy { it.name.removePrefix("thermal_zone").toIntOrNull() ?: 0 }) {
            try {
                val type = File(zone, "type").readText().trim()
                // Kernel values are millidegrees: 45000 becomes 45.0.
                val celsius = File(zone, "temp").readText().trim().toFloat() / 1000
                // Fahrenheit example: 45.0 °C gives 45 * 9 / 5 + 32 = 113.0 °F; the decimal mark
                // follows the default locale.
                val temp = if (inCelsius) String.format("%.1f °C", celsius) else String.format("%.1f °F", celsius * 9 / 5 + 32)
                list.add(ThermalInfo(type, temp))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }
}
