/*
 * Loads and shows AdMob rewarded ads for the SDK's mediation base class. A load either runs a
 * direct load on the main thread or, when preloading is enabled for this format and unit, takes an
 * ad from RewardedAdPreloader. The loaded RewardedAd is kept in rewardedAd, and that field alone
 * decides readiness. The load, show and destroy helpers and both callback objects receive this
 * instance and work through that field. Paid events and earned rewards are reported as impressions
 * and rewards, using the same network-name rule as the banner listener.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AdMobRewardedVideo(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) : AMediationAdRewardedVideo(adUnitId, adEventListener) {
    /**
     * A non-null value means an ad is ready to show. It is cleared at the start of every load, so
     * a load that fails leaves the ad not ready.
     */
    internal var rewardedAd: RewardedAd? = null
    /**
     * Both callback objects are created once per instance and keep a reference back to it, so each
     * load and show reuses them.
     */
    internal val loadListener = RewardedLoadCallback(this)
    internal val showListener = RewardedFullScreenCallback(this)
    /**
     * Resolved once, at construction, from the Amazon unit id configured for adUnitId. It is null
     * when no Amazon manager exists or when the manager's result is not an IAdMobAmazonBaseAd.
     */
    internal val amazonAd: IAdMobAmazonBaseAd? = Configs.getAmazonAdUnitId(adUnitId).let { amazonAdUnitId ->
        AdMobMediationManager.amazonManager?.getAmazonRewardedVideoAd(amazonAdUnitId) as? IAdMobAmazonBaseAd
    }

    /**
     * The response info is read when the paid event fires. The micro-unit value is converted to
     * whole currency units, for example 2500 micros becomes 0.0025 in adValue.currencyCode.
     */
    internal val paidEventListener = OnPaidEventListener { adValue ->
        val response = rewardedAd?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        val mediationAdInfo = if (response != null) {
            MediationAdInfo(this, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(this)
        }

        onAdImpressionRegistered(mediationAdInfo, adValue.currencyCode, adValue.valueMicros / 1000000.0)
    }

    /**
     * The reward type is passed through as is, and the integer amount is widened to Double, so 10
     * becomes 10.0.
     */
    internal val rewardEarnedListener = OnUserEarnedRewardListener { rewardItem ->
        val response = rewardedAd?.responseInfo
        val adapterClassName = response?.mediationAdapterClassName
        val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
            adapterClassName.replace("admob", "")
        } else {
            adapterClassName
        }

        val mediationAdInfo = if (response != null) {
            MediationAdInfo(this, networkName, response.loadedAdapterResponseInfo?.adSourceId)
        } else {
            MediationAdInfo(this)
        }
        onAdRewarded(mediationAdInfo, Reward(rewardItem.type, rewardItem.amount.toDouble()))
    }

    override fun getMediationManager(): AMediationManager {
        return AdMobMediationManager
    }

    override fun isMediationAdReady(): Boolean {
        return rewardedAd != null
    }

    /**
     * Destroying, loading and showing all switch to Dispatchers.Main before calling their helper.
     */
    override suspend fun mediationDestroyAd() {
        withContext(Dispatchers.Main) {
            ClearRewardedAdSuspend(this@AdMobRewardedVideo)()
        }
    }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        rewardedAd = null //clean the previous, if any
        // On the preload path, waitForPreloadedAd reports the load result itself, so the direct
        // load below is skipped.
        if (AdMobMediationManager.isPreloadEnabled(adFormat, adUnitId)) {
            // With preloading enabled the ad is taken from the AdMob preload poll instead of a direct load.
            waitForPreloadedAd()
            return
        }

        withContext(Dispatchers.Main) {
            LoadRewardedAdSuspend(this@AdMobRewardedVideo, context)()
        }
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        withContext(Dispatchers.Main) {
            ShowRewardedAdSuspend(this@AdMobRewardedVideo, parameters, activity)()
        }
    }

    private suspend fun waitForPreloadedAd() {
        //if no preloaded ad is available yet...
        var isPreloadedAdAvailable = RewardedAdPreloader.isAdAvailable(adUnitId)

        // The availability check comes first, so an ad already held by the preloader is taken
        // without registering any wait.
        if (!isPreloadedAdAvailable) {
            //...wait for a preload signal, but no longer than the configured preload timeout
            val signalProcessed = CompletableDeferred<Boolean>()
            // Registering with the manager lets a later preload signal complete the deferred. The
            // awaited Boolean then becomes the availability answer.
            AdMobMediationManager.waitForPreload(adUnitId, signalProcessed)
            // If the deferred does not complete within the configured timeout, withTimeoutOrNull
            // yields null. That is treated as false, which leads to the failure report.
            isPreloadedAdAvailable = withTimeoutOrNull(Configs.getPreloadTimeout(adUnitId)) { AwaitPreloadSuspend(signalProcessed)() } ?: false
        }

        if (isPreloadedAdAvailable) { //if it is finally available...
            // pollAd may return null even after availability was reported. In that case the block
            // is skipped and execution falls through to the failure report.
            RewardedAdPreloader.pollAd(adUnitId)?.also { preloadedRewardedAd -> //...poke it from the poll.
                MediationUtils.log(LogLevel.DEBUG, "RewardedVideo - Loading - AdMob - Ad retrieved from preloaded poll.")
                rewardedAd = preloadedRewardedAd
                val response = preloadedRewardedAd.responseInfo
                val adapterClassName = response?.mediationAdapterClassName
                val networkName = if (!adapterClassName.isNullOrEmpty() && adapterClassName.contains("amazon", true)) {
                    adapterClassName.replace("admob", "")
                } else {
                    adapterClassName
                }

                val mediationAdInfo = if (response != null) {
                    MediationAdInfo(this, networkName, response.loadedAdapterResponseInfo?.adSourceId)
                } else {
                    MediationAdInfo(this)
                }
                // No load callback is involved on this path, so success is reported here directly.
                onAdLoaded(mediationAdInfo)
                // Returning here keeps the failure report below from also firing after a
                // successful poll.
                return
            }
        }

        //otherwise report that no preloaded ad could be retrieved
        onAdLoadFailed(MediationAdInfo(this), "RewardedVideo - Loading - No Ad available in AdMob preloaded poll.")
    }
}
