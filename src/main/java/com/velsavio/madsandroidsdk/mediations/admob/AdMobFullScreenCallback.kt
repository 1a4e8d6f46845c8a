package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards AdMob full-screen events for the interstitial to baseAd, as RewardedFullScreenCallback
 * does. Mediation info is read from the ad currently held in baseAd.interstitialAd.
 */
class AdMobFullScreenCallback(private val baseAd: AdMobInterstitialAd): FullScreenContentCallback()
{
    private val info get() = AdMobUtils.createMediationAdInfo(baseAd, baseAd.interstitialAd?.responseInfo)

    override fun onAdClicked() = baseAd.onAdClicked(info)

    override fun onAdDismissedFullScreenContent() = baseAd.onAdDismissed(info)

    override fun onAdFailedToShowFullScreenContent(adError: AdError) = baseAd.onAdShowFailed(info, AdMobUtils.describeAdError(adError))

    override fun onAdShowedFullScreenContent() = baseAd.onAdShown(info)
}
