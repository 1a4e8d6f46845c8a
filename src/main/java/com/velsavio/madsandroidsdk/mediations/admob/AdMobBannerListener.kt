/*
 * Turns AdMob banner callbacks into the banner wrapper's lifecycle calls. Each callback reads the
 * current response info from bannerAd.adView when the event fires. It derives a network name and
 * an ad source id from that info, packs them into a MediationAdInfo and forwards it to the
 * matching wrapper method. Opened is reported as shown and closed as dismissed. When the view or
 * its response info is null, a bare MediationAdInfo(bannerAd) is sent instead.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.velsavio.madsandroidsdk.base.MediationAdInfo

/**
 * The wrapper's adView is not captured here; it is looked up again in every callback, so the
 * values come from whatever view the wrapper holds at that moment.
 */
class AdMobBannerListener(private val bannerAd: AbstractAdMobBanner) : AdListener() {
    override fun onAdLoaded() {
        val response = bannerAd.adView?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        // Network name rule: if the adapter class name contains "amazon" in any letter case, every
        // case-sensitive "admob" in it is removed, so "x.AmazonadmobAdapter" becomes
        // "x.AmazonAdapter". Otherwise the name passes through unchanged, including null or empty.
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        // The response info decides the shape: with it, the network name and the loaded adapter's
        // source id are attached (the id may still be null); without it, only the wrapper is
        // attached.
        val mediationAdInfo = if (response != null) {
            MediationAdInfo(bannerAd, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(bannerAd)
        }
        bannerAd.onAdLoaded(mediationAdInfo)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // The failure path builds its info through AdMobUtils, which applies the same naming rule,
        // and passes the AdMob error flattened to one string.
        bannerAd.onAdLoadFailed(AdMobUtils.createMediationAdInfo(bannerAd, bannerAd.adView?.responseInfo), AdMobUtils.describeAdError(adError))
    }

    override fun onAdOpened() {
        val response = bannerAd.adView?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        val mediationAdInfo = if (response != null) {
            MediationAdInfo(bannerAd, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(bannerAd)
        }
        bannerAd.onAdShown(mediationAdInfo)
    }

    override fun onAdClosed() {
        val response = bannerAd.adView?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        val mediationAdInfo = if (response != null) {
            MediationAdInfo(bannerAd, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(bannerAd)
        }
        bannerAd.onAdDismissed(mediationAdInfo)
    }

    override fun onAdClicked() {
        val response = bannerAd.adView?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        val mediationAdInfo = if (response != null) {
            MediationAdInfo(bannerAd, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(bannerAd)
        }
        bannerAd.onAdClicked(mediationAdInfo)
    }

    override fun onAdImpression() {
    }
}
