/*
 * Holds process-wide mutable flags and constant ids. The activities write is_show_interstitial_ad
 * and is_show_open_ad when they close, and @JvmField exposes the flags to Java as plain static
 * fields.
 */
package com.syviza.tools.myphoneinfo.rp

/**
 * Ad flags shared by the screens, and the ad unit / product ids (Google's public test ad units).
 */
object EUGeneralHelper {
    @JvmField var is_show_open_ad = false
    @JvmField var is_ad_closed = false
    @JvmField var is_show_interstitial_ad = true

    const val ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111"
    const val ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111"
    const val ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712"
    const val REMOVE_ADS_PRODUCT_ID = "remove_ads"
}
