/*
 * Wraps one AppLovin MAX interstitial ad unit behind the mediation base class, creating the MAX ad
 * lazily on the first load and keeping it until mediationDestroyAd releases it. A load may first
 * wait on an Amazon ad looked up through AppLovinMediationManager and attach its response or error
 * as a local extra parameter before the MAX load starts. Post-bid units also get auto retries
 * disabled and the stored floor. Impressions flow from the MAX revenue listener into
 * reportImpression, which notifies the base class and sends an impression report on
 * AppLovinHelper.ioScope. mediationSetPostBidFloorFromRevenue must run before mediationLoadAd for
 * its floor to reach that load.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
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
 * AppLovin interstitial ad using the AppLovin SDK.
 *
 * @property adUnitId  the ad unit id to be instantiated.
 * @property adEventListener  the event callback
 */
class AppLovinInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) :
    AMediationAdInterstitial(adUnitId, adEventListener) {

    /**
     * AppLovin Interstitial Ad reference.
     */
    internal var interstitialAd: MaxInterstitialAd? = null

    /**
     * Post-bid ad unit base price floor, as eCPM.
     */
    private var postBidFloor: Double = 0.0

    /**
     * The Amazon Ad unit identifier for this Interstitial ad instance
     */
    private val amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId)

    /**
     * The Amazon Ad instance for this AppLovin Interstitial ad.
     */
    private var amazonAd: IAppLovinAmazonBaseAd? = null

    /**
     * Listener for the AppLovin interstitial ad events.
     */
    private val interstitialAdListener = InterstitialAdListener(this, adUnitId)

    /**
     * Listener reporting the revenue of each impression.
     */
    private val revenueListener = MaxAdRevenueListener {
        // Inside this property initializer `this` is the AppLovinInterstitialAd, so every revenue
        // callback reports against this instance and its constructor ad unit id.
        reportImpression(this, adUnitId, it)
    }

    override fun getMediationManager(): AMediationManager? {
        return AppLovinMediationManager
    }

    /**
     * @see AMediationAdInterstitial.isMediationAdReady
     */
    override fun isMediationAdReady(): Boolean {
        // False both before the first load creates the MAX ad and after destroy clears it.
        return interstitialAd?.isReady ?: false
    }

    /**
     * @see AMediationAdInterstitial.mediationDestroyAd
     */
    override suspend fun mediationDestroyAd() {
        // Cleared on the calling context; the Amazon ad is looked up again only when the next load
        // re-creates the MAX ad.
        amazonAd = null
        return withContext(Dispatchers.Main) {
            interstitialAd?.let {
                // Listeners are detached before destroy so the released ad sends no more callbacks
                // here; nulling the field afterwards makes the next load build a fresh MAX ad.
                it.setListener(null)
                it.setRevenueListener(null)
                it.destroy()

                interstitialAd = null
            }
        }
    }

    /**
     * @see AMediationAdInterstitial.mediationLoadAd
     */
    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Reuses the existing MAX ad across loads; the Amazon ad is looked up only when the MAX ad
        // is created, so one pairing lasts for that MAX ad's lifetime.
        val interstitialAd = this.interstitialAd ?: run {
            val maxInterstitialAd = MaxInterstitialAd(adUnitId)
            this.interstitialAd = maxInterstitialAd
            // The safe cast leaves amazonAd null when there is no Amazon manager or the returned
            // ad is not an IAppLovinAmazonBaseAd, which sends the load down the plain path below.
            amazonAd = AppLovinMediationManager.amazonManager
                ?.getAmazonInterstitialAd(amazonAdUnitId) as? IAppLovinAmazonBaseAd

            maxInterstitialAd
        }

        if (isPostBidAdUnit) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "Interstitial - AppLovin - AdUnitId: $adUnitId - Post-Bid - Setting Post-Bid AdUnit Base Price Floor - eCPM: $postBidFloor"
            )
            interstitialAd.setExtraParameter("disable_auto_retries", "true")
            // The floor is sent as its string form, so a floor of 2.5 becomes "2.5"; if no floor
            // was ever set it stays 0.0 and "0.0" is sent.
            interstitialAd.setExtraParameter("jC7Fp", "$postBidFloor")
        }

        // Attached on every load, before loadAd, so callbacks from this load are delivered.
        interstitialAd.setListener(interstitialAdListener)
        interstitialAd.setRevenueListener(revenueListener)

        // The MAX load waits for the Amazon callback; a null success sets neither extra but still
        // loads.
        amazonAd?.loadAd(context) { success, response ->
            if (success == true) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response)
            } else if (success == false) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", response)
            }

            interstitialAd.loadAd()
        } ?: run {
            // With no Amazon ad the MAX ad loads at once.
            interstitialAd.loadAd()
        }
    }

    override fun mediationSetPostBidFloorFromRevenue(amount: Double) {
        // Only stored here; it takes effect at the next load of a post-bid unit.
        postBidFloor = MediationUtils.convertRevenueToECPM(amount)
    }

    /**
     * @see AMediationAdInterstitial.mediationShowAd
     */
    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        // A missing ad is reported through onAdShowFailed with the last loaded ad info and the
        // entry point, and nothing is shown; readiness is not checked here.
        val interstitialAd = this.interstitialAd ?: run {
            onAdShowFailed(
                adInfo = currentLoadedAdInfo,
                error = " The ad is not ready to be displayed",
                entryPointId = parameters.entryPointId
            )
            return
        }

        // An empty entry point id shows the ad without a placement name.
        if (parameters.entryPointId.isNotEmpty()) {
            interstitialAd.showAd(parameters.entryPointId, activity)
        } else {
            interstitialAd.showAd(activity)
        }
    }

    companion object {

        /**
         * Reports the ad impression with the correct information.
         *
         * @param appLovinInterstitialAd the ad instance reporting
         * @param adUnitId the respective ad unit identifier
         * @param maxAd the impression's ad data
         */
        fun reportImpression(
            appLovinInterstitialAd: AppLovinInterstitialAd,
            adUnitId: String,
            maxAd: MaxAd
        ) {
            val mediationAdInfo = MediationAdInfo(
                appLovinInterstitialAd,
                maxAd.networkName,
                maxAd.networkPlacement,
                revenue = maxAd.revenue
            )

            // Revenue is reported in USD exactly as MaxAd gives it, the same value stored in the
            // ad info.
            appLovinInterstitialAd.onAdImpressionRegistered(
                mediationAdInfo,
                "USD",
                maxAd.revenue
            )

            // The report carries the current request id, the callback time in epoch milliseconds,
            // the ad format and unit id, then the network name, placement and revenue from the ad
            // info.
            val report = AmsReport(
                AmsEventType.Impression,
                appLovinInterstitialAd.currentRequestId,
                System.currentTimeMillis(),
                appLovinInterstitialAd.adFormat,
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
