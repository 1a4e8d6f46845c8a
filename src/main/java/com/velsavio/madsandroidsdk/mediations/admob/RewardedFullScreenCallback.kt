/*
 * Forwards the AdMob full-screen events of a rewarded ad (show, click, dismiss and show failure)
 * to the owning AdMobRewardedVideo. Each event carries a MediationAdInfo built from the response
 * info of baseAd.rewardedAd, which RewardedLoadCallback stores when the ad loads. Show, click and
 * dismiss build that info inline from the adapter class name and the loaded adapter's ad source
 * id. Show failure builds it through AdMobUtils instead.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class RewardedFullScreenCallback(private val baseAd: AdMobRewardedVideo): FullScreenContentCallback()
{
    override fun onAdClicked()
    {
        var mediationAdInfo: MediationAdInfo? = null

        baseAd.rewardedAd?.responseInfo?.let {

            val adapterClassName = it.mediationAdapterClassName?.let { adapterClassName ->
                if (adapterClassName.isNotEmpty() && adapterClassName.contains("amazon", true)) {
                    return@let adapterClassName.replace("admob", "")
                }
                return@let adapterClassName
            }

            mediationAdInfo = MediationAdInfo(
                baseAd,
                adapterClassName,
                it.loadedAdapterResponseInfo?.adSourceId
            )
        }

        // If the ad or its response info is null, the event still goes out with a MediationAdInfo
        // that holds only baseAd.
        baseAd.onAdClicked(mediationAdInfo ?: MediationAdInfo(baseAd))
    }

    override fun onAdDismissedFullScreenContent()
    {
        var mediationAdInfo: MediationAdInfo? = null

        baseAd.rewardedAd?.responseInfo?.let {
            // Same name rewrite as in onAdClicked, so every event reports the same adapter name
            // for one ad.
            val adapterClassName = it.mediationAdapterClassName?.let { adapterClassName ->
                if (adapterClassName.isNotEmpty() && adapterClassName.contains("amazon", true)) {
                    return@let adapterClassName.replace("admob", "")
                }
                return@let adapterClassName
            }
            mediationAdInfo = MediationAdInfo(
                baseAd,
                adapterClassName,
                it.loadedAdapterResponseInfo?.adSourceId
            )
        }

        baseAd.onAdDismissed(mediationAdInfo ?: MediationAdInfo(baseAd))
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError)
    {
        // Builds the info through the shared AdMobUtils helper and also turns the AdError into a
        // description for onAdShowFailed.
        val info = AdMobUtils.createMediationAdInfo(baseAd, baseAd.rewardedAd?.responseInfo)
        baseAd.onAdShowFailed(info, AdMobUtils.describeAdError(adError))
    }

    override fun onAdShowedFullScreenContent()
    {
        var mediationAdInfo: MediationAdInfo? = null

        baseAd.rewardedAd?.responseInfo?.let {

            val adapterClassName = it.mediationAdapterClassName?.let { adapterClassName ->
                if (adapterClassName.isNotEmpty() && adapterClassName.contains("amazon", true)) {
                    return@let adapterClassName.replace("admob", "")
                }
                return@let adapterClassName
            }

            mediationAdInfo = MediationAdInfo(
                baseAd,
                adapterClassName,
                it.loadedAdapterResponseInfo?.adSourceId
            )
        }

        baseAd.onAdShown(mediationAdInfo ?: MediationAdInfo(baseAd))
    }
}
