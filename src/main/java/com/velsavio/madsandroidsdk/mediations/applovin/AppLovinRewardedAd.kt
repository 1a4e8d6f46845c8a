/*
 * Wraps one AppLovin MAX rewarded ad unit behind the rewarded-video base class; the MAX ad is
 * obtained on the first load and kept until mediationDestroyAd releases it. Each load may wait on
 * an Amazon ad looked up through AppLovinMediationManager, whose response or error is attached as
 * a local extra parameter before the MAX load starts. Post-bid units also get auto retries
 * disabled and the stored floor. The revenue listener routes each impression into
 * reportRewardedImpression, which notifies the base class and sends an impression report on
 * AppLovinHelper.ioScope. Showing passes the entry point and the first reward token value to the
 * MAX ad.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AppLovin rewarded video ad using the AppLovin SDK.
 *
 * @property adUnitId  the ad unit id to be instantiated.
 * @property adEventListener  the event callback
 */
class AppLovinRewardedAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) :
    AMediationAdRewardedVideo(adUnitId, adEventListener) {

    /**
     * AppLovin Rewarded Ad reference.
     */
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * Post-bid ad unit base price floor, as eCPM.
     */
    private var postBidFloor: Double = 0.0

    /**
     * The Amazon Ad unit identifier for this Rewarded Video ad instance
     */
    private val amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId)

    /**
     * The Amazon Ad instance for this AppLovin Rewarded Video ad.
     */
    private var amazonAd: IAppLovinAmazonBaseAd? = null

    /**
     * Listener for the AppLovin rewarded ad events.
     */
    private val rewardedAdListener = RewardedAdListener(this, adUnitId)

    /**
     * Listener reporting the revenue of each impression.
     */
    private val revenueListener = MaxAdRevenueListener {
        // Inside this property initializer `this` is the AppLovinRewardedAd, so every revenue
        // callback reports against this instance and its constructor ad unit id.
        reportRewardedImpression(this, adUnitId, it)
    }

    override fun getMediationManager(): AMediationManager? {
        return AppLovinMediationManager
    }

    /**
     * @see AMediationAdRewardedVideo.isMediationAdReady
     */
    override fun isMediationAdReady(): Boolean {
        // False before the first load obtains the MAX ad and after destroy clears it.
        return rewardedAd?.isReady ?: false
    }

    /**
     * @see AMediationAdRewardedVideo.mediationDestroyAd
     */
    override suspend fun mediationDestroyAd() {
        // Cleared on the calling context; the Amazon ad is looked up again only when the next load
        // obtains a MAX ad.
        amazonAd = null
        return withContext(Dispatchers.Main) {
            rewardedAd?.let {
                // Listeners are detached before destroy so the released ad sends no more callbacks
                // here; nulling the field makes the next load fetch the MAX ad again.
                it.setListener(null)
                it.setRevenueListener(null)
                it.destroy()

                rewardedAd = null
            }
        }
    }

    /**
     * @see AMediationAdRewardedVideo.mediationLoadAd
     */
    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Reuses the held MAX ad across loads; the Amazon ad is looked up only when the field is
        // empty, so one pairing lasts until destroy.
        val rewardedAd = this.rewardedAd ?: run {
            // Obtained through MaxRewardedAd.getInstance rather than a constructor.
            val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
            this.rewardedAd = maxRewardedAd
            // The safe cast leaves amazonAd null when there is no Amazon manager or the result is
            // not an IAppLovinAmazonBaseAd, so the load takes the plain path below.
            amazonAd = AppLovinMediationManager.amazonManager
                ?.getAmazonRewardedVideoAd(amazonAdUnitId) as? IAppLovinAmazonBaseAd

            maxRewardedAd
        }

        if (isPostBidAdUnit) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "RewardedVideo - AppLovin - AdUnitId: $adUnitId - Post-Bid - Setting Post-Bid AdUnit Base Price Floor - eCPM: $postBidFloor"
            )
            rewardedAd.setExtraParameter("disable_auto_retries", "true")
            // The floor is sent as its string form, so 2.5 becomes "2.5"; with no floor set, "0.0"
            // is sent.
            rewardedAd.setExtraParameter("jC7Fp", "$postBidFloor")
        }

        // Attached on every load, before loadAd, so callbacks from this load are delivered.
        rewardedAd.setListener(rewardedAdListener)
        rewardedAd.setRevenueListener(revenueListener)

        // The MAX load waits for the Amazon callback; a null success sets neither extra but still
        // loads.
        amazonAd?.loadAd(context) { success, response ->
            if (success == true) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", response)
            } else if (success == false) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", response)
            }

            rewardedAd.loadAd()
        } ?: run {
            // With no Amazon ad the MAX ad loads at once.
            rewardedAd.loadAd()
        }
    }

    override fun mediationSetPostBidFloorFromRevenue(amount: Double) {
        // Only stored here; it takes effect at the next load of a post-bid unit.
        postBidFloor = MediationUtils.convertRevenueToECPM(amount)
    }

    /**
     * @see AMediationAdRewardedVideo.mediationShowAd
     */
    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        // A missing ad is reported through onAdShowFailed with the last loaded ad info and the
        // entry point, and nothing is shown; readiness is not checked here.
        val rewardedAd = this.rewardedAd ?: run {
            onAdShowFailed(
                adInfo = currentLoadedAdInfo,
                error = " The ad is not ready to be displayed",
                entryPointId = parameters.entryPointId
            )
            return
        }

        // Only the first value of the reward token map is used; a null or empty map yields null,
        // and the ad is shown with no token.
        val rewardToken = parameters.rewardToken?.values?.firstOrNull()

        if (parameters.entryPointId.isNotEmpty()) {
            rewardedAd.showAd(parameters.entryPointId, rewardToken, activity)
        } else {
            // An empty entry point id passes a null placement, still with the reward token.
            rewardedAd.showAd(null, rewardToken, activity)
        }
    }

    companion object {

        /**
         * Reports the ad impression with the correct information.
         *
         * @param appLovinRewardedAd the ad instance reporting
         * @param adUnitId the respective ad unit identifier
         * @param maxAd the impression's ad data
         */
        fun reportRewardedImpression(
            appLovinRewardedAd: AppLovinRewardedAd,
            adUnitId: String,
            maxAd: MaxAd
        ) {
            val mediationAdInfo = MediationAdInfo(
                appLovinRewardedAd,
                maxAd.networkName,
                maxAd.networkPlacement,
                revenue = maxAd.revenue
            )

            // Revenue is reported in USD exactly as MaxAd gives it, the same value stored in the
            // ad info.
            appLovinRewardedAd.onAdImpressionRegistered(
                mediationAdInfo,
                "USD",
                maxAd.revenue
            )

            // The report carries the current request id, the callback time in epoch milliseconds,
            // the ad format and unit id, then the network name, placement and revenue from the ad
            // info.
            val report = AmsReport(
                AmsEventType.Impression,
                appLovinRewardedAd.currentRequestId,
                System.currentTimeMillis(),
                appLovinRewardedAd.adFormat,
                adUnitId
            ).apply {
                adnName = mediationAdInfo.networkName
                placementId = mediationAdInfo.networkPlacement
                revenue = mediationAdInfo.revenue
            }

            // Sending runs on AppLovinHelper.ioScope so the revenue callback returns without
            // waiting for the report.
            AppLovinHelper.ioScope.launch { SendReportCoroutine(report) }
        }
    }
}
