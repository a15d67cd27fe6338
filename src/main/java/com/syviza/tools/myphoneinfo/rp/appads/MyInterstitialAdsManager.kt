/*
 * Wraps one interstitial ad: the constructor requests it when AdNetworkClass.AdsAllowed permits,
 * and ShowInterstitialAd later shows it and reports back through the two abstract callbacks.
 * Subclasses implement those callbacks to continue their own flow whether or not an ad appeared.
 */
package com.syviza.tools.myphoneinfo.rp.appads

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.syviza.tools.myphoneinfo.rp.EUGeneralHelper

/**
 * Loads an interstitial where ads may show. ShowInterstitialAd shows it, and success follows its
 * closing; with none loaded it calls onFailedInterstitialAd at once.
 */
abstract class MyInterstitialAdsManager(activity: Activity) {
    private var interstitialAd: InterstitialAd? = null

    abstract fun onSuccessInterstitialAd()
    abstract fun onFailedInterstitialAd()

    /**
     * Loading is asynchronous; until onAdLoaded runs the field stays null, so a show call made
     * earlier goes straight to onFailedInterstitialAd.
     */
    init {
        if (AdNetworkClass.AdsAllowed(activity)) {
            InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            })
        }
    }

    fun ShowInterstitialAd(activity: Activity?) {
        val ad = interstitialAd
        if (ad == null || activity == null) {
            onFailedInterstitialAd()
            return
        }
        // The field is cleared before showing, so each loaded ad shows at most once and a later
        // call on this manager fails at once, since nothing here loads another.
        interstitialAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onSuccessInterstitialAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                onFailedInterstitialAd()
            }
        })
        ad.show(activity)
    }
}
