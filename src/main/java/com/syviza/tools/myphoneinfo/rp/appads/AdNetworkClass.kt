/*
 * Decides whether a banner may show and, if so, builds an AdView of the requested size inside a
 * caller's RelativeLayout. ShowBannerAd and ShowBannerRectangleAd differ only in ad unit id and
 * size, and both go through LoadBanner, which checks AdsAllowed first and hides the layout when it
 * fails. The layout is made visible only from the load callback. MyInterstitialAdsManager uses the
 * same AdsAllowed check before requesting an interstitial.
 */
package com.syviza.tools.myphoneinfo.rp.appads

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.syviza.tools.myphoneinfo.rp.EUGeneralClass
import com.syviza.tools.myphoneinfo.rp.EUGeneralHelper
import com.syviza.tools.myphoneinfo.rp.FireBaseInitializeApp

/**
 * Puts a banner in ad_layout, or hides it when no ad can show (bought, offline, not a Google Play
 * user, or the load failed).
 */
object AdNetworkClass {

    fun ShowBannerAd(activity: Activity, ad_layout: RelativeLayout?) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_ad_id, AdSize.BANNER)
    }

    fun ShowBannerRectangleAd(activity: Activity, ad_layout: RelativeLayout?) {
        LoadBanner(activity, ad_layout, EUGeneralHelper.ad_mob_banner_rectangle_ad_id, AdSize.MEDIUM_RECTANGLE)
    }

    fun HideAdLayout(ad_layout: RelativeLayout?) {
        ad_layout?.visibility = View.GONE
    }

    /** Ads show only to online Google Play users who have not bought their removal. */
    fun AdsAllowed(activity: Activity): Boolean =
        !FireBaseInitializeApp.IsAdPurchased() && EUGeneralClass.isOnline(activity) && FireBaseInitializeApp.IsGooglePlayUser()

    /**
     * The layout keeps whatever visibility it had until the listener changes it, so a layout that
     * starts hidden appears only after a successful load.
     */
    private fun LoadBanner(activity: Activity, ad_layout: RelativeLayout?, ad_id: String, ad_size: AdSize) {
        if (ad_layout == null) return
        if (!AdsAllowed(activity)) {
            HideAdLayout(ad_layout)
            return
        }
        val adView = AdView(activity)
        adView.adSize = ad_size
        adView.adUnitId = ad_id
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                ad_layout.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                HideAdLayout(ad_layout)
            }
        }
        // Clearing first keeps repeated calls on the same layout from stacking banners.
        ad_layout.removeAllViews()
        ad_layout.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
