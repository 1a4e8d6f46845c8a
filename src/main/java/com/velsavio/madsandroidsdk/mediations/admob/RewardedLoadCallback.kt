/*
 * Receives AdMob's load result for a rewarded ad and updates AdMobRewardedVideo. On success it
 * stores the ad and reports onAdLoaded with adapter details. On failure it clears the stored ad
 * and reports onAdLoadFailed with a described error.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class RewardedLoadCallback(private val baseAd: AdMobRewardedVideo): RewardedAdLoadCallback()
{
    override fun onAdFailedToLoad(adError: LoadAdError)
    {
        // Clears any earlier ad so a failed reload does not leave an old ad in place for the
        // full-screen callbacks to read.
        baseAd.rewardedAd = null
        val info = AdMobUtils.createMediationAdInfo(baseAd, adError.responseInfo)
        baseAd.onAdLoadFailed(info, AdMobUtils.describeAdError(adError))
    }

    override fun onAdLoaded(ad: RewardedAd)
    {
        // The ad is stored before onAdLoaded runs, so the owner can show it straight away and
        // later full-screen events can read its response info.
        baseAd.rewardedAd = ad

        var mediationAdInfo: MediationAdInfo? = null

       ad.responseInfo?.let {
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

        baseAd.onAdLoaded(mediationAdInfo ?: MediationAdInfo(baseAd))

    }
}
