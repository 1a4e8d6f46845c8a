/*
 * Turns AppLovin MAX ad-view callbacks into the banner base's own events. Each callback that
 * receives a MaxAd copies the ad's network name, placement and revenue into a MediationAdInfo. It
 * then forwards that to the matching method on baseAd. A load failure has no MaxAd, so it forwards
 * a MediationAdInfo built from baseAd alone, together with the error message. A click also builds
 * a report and sends it in the background.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import kotlinx.coroutines.launch

internal class AppLovinAdViewListener(
    val baseAd: AppLovinBannerBase,
    val adUnitId: String
) : MaxAdViewAdListener {

    override fun onAdClicked(ad: MaxAd) {
        baseAd.onAdClicked(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )

        // The report takes its request id and ad format from baseAd, and its ad unit from this
        // listener's constructor value.
        val amsReport = AmsReport(
            AmsEventType.Click,
            baseAd.currentRequestId,
            System.currentTimeMillis(),
            baseAd.adFormat,
            adUnitId
        )
        // Network, placement and revenue come from baseAd.currentLoadedAdInfo, not from the
        // clicked ad. The report therefore reflects whatever the base last stored as loaded.
        val adInfo = baseAd.currentLoadedAdInfo
        amsReport.adnName = adInfo.networkName
        amsReport.placementId = adInfo.networkPlacement
        amsReport.revenue = adInfo.revenue
        // Sending on AppLovinHelper.ioScope lets the callback return without waiting for the
        // report to be delivered.
        AppLovinHelper.ioScope.launch {
            SendReportCoroutine(amsReport)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        baseAd.onAdShown(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        baseAd.onAdDismissed(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        baseAd.onAdLoaded(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )
    }

    /**
     * The adUnitId parameter shadows the constructor property, and this method uses neither.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // adLoaded is cleared only while the base reports a load in progress, and before the
        // failure is forwarded.
        if (baseAd.isLoading()) {
            baseAd.adLoaded = false
        }
        baseAd.onAdLoadFailed(
            MediationAdInfo(baseAd),
            error.message
        )
    }

    override fun onAdExpanded(ad: MaxAd) {
        baseAd.onAdExpanded(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )
    }

    override fun onAdCollapsed(ad: MaxAd) {
        baseAd.onAdCollapsed(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            )
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        baseAd.onAdShowFailed(
            MediationAdInfo(
                baseAd = baseAd,
                networkName = ad.networkName,
                networkPlacement = ad.networkPlacement,
                revenue = ad.revenue
            ),
            error.message
        )
    }
}
