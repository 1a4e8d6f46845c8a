package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Forwards the outcome of an AdMob interstitial load to baseAd, as RewardedLoadCallback does. */
class AdMobLoadCallback(private val baseAd: AdMobInterstitialAd): InterstitialAdLoadCallback()
{
    override fun onAdFailedToLoad(adError: LoadAdError)
    {
        baseAd.interstitialAd = null
        baseAd.onAdLoadFailed(AdMobUtils.createMediationAdInfo(baseAd, adError.responseInfo), AdMobUtils.describeAdError(adError))
    }

    override fun onAdLoaded(ad: InterstitialAd)
    {
        // Stored before notifying, so listeners reacting to onAdLoaded find the ad ready.
        baseAd.interstitialAd = ad
        baseAd.onAdLoaded(AdMobUtils.createMediationAdInfo(baseAd, ad.responseInfo))
    }
}
