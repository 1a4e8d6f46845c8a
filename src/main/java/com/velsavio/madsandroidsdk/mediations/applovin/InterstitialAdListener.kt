package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd

/**
 * Forwards MAX full-screen callbacks for one interstitial (or rewarded) ad to its base ad, adding
 * network name, placement and revenue from the MaxAd.
 */
internal open class InterstitialAdListener(
    val baseAd: ABaseMediationAd,
    val adUnitId: String
) : MaxAdListener {

    protected fun adInfo(ad: MaxAd) = MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue)

    override fun onAdClicked(ad: MaxAd) {
        baseAd.onAdClicked(adInfo(ad))

        // As for banners, the report takes its network, placement and revenue from the loaded ad.
        val loadedAdInfo = baseAd.currentLoadedAdInfo
        AppLovinHelper.reportToAms(
            AmsReport(AmsEventType.Click, baseAd.currentRequestId, System.currentTimeMillis(), baseAd.adFormat, adUnitId,
                loadedAdInfo.networkPlacement, loadedAdInfo.networkName, loadedAdInfo.revenue)
        )
    }

    override fun onAdDisplayed(ad: MaxAd) = baseAd.onAdShown(adInfo(ad))

    override fun onAdHidden(ad: MaxAd) = baseAd.onAdDismissed(adInfo(ad))

    override fun onAdLoaded(ad: MaxAd) = baseAd.onAdLoaded(adInfo(ad))

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) = baseAd.onAdLoadFailed(MediationAdInfo(baseAd), error.message)

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = baseAd.onAdShowFailed(adInfo(ad), error.message)
}
