/*
 * Wraps an AdMob interstitial behind the SDK's mediation base class, running load, show and
 * destroy on the main thread through action objects. Loading takes one of two paths: when
 * preloading is enabled for this format and unit, the ad is taken from InterstitialAdPreloader,
 * waiting up to a configured timeout on a deferred that the preload callback completes; otherwise
 * LoadInterstitialAction runs. The interstitialAd field is the shared state: it is cleared at
 * every load, set by the preload path or the actions, and readiness is simply whether it is
 * non-null. Paid events become impression reports carrying the adapter name and ad source id.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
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

class AdMobInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) : AMediationAdInterstitial(adUnitId, adEventListener) {
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Resolved once at construction from the Amazon unit id mapped to this AdMob unit; it is null
     * when there is no Amazon manager or the returned ad is not an IAdMobAmazonBaseAd.
     */
    internal val amazonAd: IAdMobAmazonBaseAd? = AdMobMediationManager.amazonManager
        ?.getAmazonInterstitialAd(Configs.getAmazonAdUnitId(adUnitId)) as? IAdMobAmazonBaseAd

    override fun getMediationManager(): AMediationManager = AdMobMediationManager

    /**
     * Both callbacks keep a reference to this wrapper so they can report load and display events
     * back through it.
     */
    internal val fullScreenCallback = AdMobFullScreenCallback(this)
    internal val loadCallback = AdMobLoadCallback(this)
    internal val paidEventListener = OnPaidEventListener { adValue ->
        val currentInfo = interstitialAd?.responseInfo?.let {
            val mediationClassName = it.mediationAdapterClassName?.let { name ->
                if (name.isNotEmpty() && name.contains("amazon", true)) {
                    // replace is case-sensitive, so only lowercase "admob" is removed; for example
                    // "x.amazon.admob.Adapter" becomes "x.amazon..Adapter", while an uppercase
                    // "AdMob" would stay.
                    name.replace("admob", "") // Strip "admob" from Amazon adapter class names
                } else {
                    name
                }
            }

            MediationAdInfo(
                this,
                mediationClassName,
                it.loadedAdapterResponseInfo?.adSourceId
            )
        } ?: MediationAdInfo(this)

        // The value arrives in micros, so 1500000 micros becomes 1.5 in the reported currency.
        onAdImpressionRegistered(currentInfo, adValue.currencyCode, adValue.valueMicros / 1000000.0)
    }

    override fun isMediationAdReady(): Boolean = interstitialAd != null


    override suspend fun mediationDestroyAd() {
        withContext(Dispatchers.Main) {
            // Inside withContext the receiver is the coroutine scope, so the outer wrapper must be
            // named with a label.
            DestroyInterstitialAction(this@AdMobInterstitialAd).execute()
        }
    }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Reset interstitialAd if load is called again
        interstitialAd = null
        if (AdMobMediationManager.isPreloadEnabled(adFormat, adUnitId)) {
            loadPreloadedAd()
            return
        }
        withContext(Dispatchers.Main) {
            LoadInterstitialAction(this@AdMobInterstitialAd, context).execute()
        }
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        withContext(Dispatchers.Main) {
            // The first argument is the coroutine scope of this Main block, not the wrapper; the
            // wrapper is passed second.
            ShowInterstitialAction(this, this@AdMobInterstitialAd, activity).execute()
        }
    }

    private suspend fun loadPreloadedAd() {
        // Check whether a preloaded ad is already available
        var isLoadAvailable = InterstitialAdPreloader.isAdAvailable(adUnitId)

        if (!isLoadAvailable) {
            // If we get here, it means we must wait until current preloading is done or limit expires
            val deferred = CompletableDeferred<Boolean>()
            // Registers the deferred for this unit; AdMobPreloadCallback removes it and completes
            // it true on preload and false on failure or exhaustion.
            AdMobMediationManager.waitForPreload(adUnitId, deferred)
            // Make sure the wait has an expiration time, otherwise we'll never resume from suspension
            isLoadAvailable = withTimeoutOrNull(Configs.getPreloadTimeout(adUnitId)) {
                AwaitPreloadSuspend(deferred)()
            } == true
        }

        // If load is available we'll retrieve the preloaded ad
        if (isLoadAvailable) {
            // pollAd can still return null even after availability was reported, in which case
            // control falls through to the failure report below.
            InterstitialAdPreloader.pollAd(adUnitId)?.let {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "Interstitial - Loading - AdMob - Ad retrieved from preloaded poll."
                )
                interstitialAd = it

                // The adapter name gets the same Amazon handling as in the paid event listener, so
                // load and impression reports name the adapter the same way.
                it.responseInfo?.let { responseInfo ->
                    val mediationClassName = responseInfo.mediationAdapterClassName?.let { name ->
                        if (name.isNotEmpty() && name.contains("amazon", true)) {
                            name.replace("admob", "") // Strip "admob" from Amazon adapter class names
                        } else {
                            name
                        }
                    }

                    val currentInfo =
                        MediationAdInfo(
                            this,
                            mediationClassName,
                            responseInfo.loadedAdapterResponseInfo?.adSourceId
                        )
                    onAdLoaded(currentInfo)
                } ?: run {
                    onAdLoaded(MediationAdInfo(this))
                }

                // We only leave the method if we retrieved the ad
                return
            }
        }
        // If we get to this part, no preloaded ad could be retrieved
        val errorMessage =
            "Interstitial - Loading - No Ad available in AdMob preloaded poll."
        // Reached on timeout, on a false completion, or when the poll returned no ad.
        onAdLoadFailed(MediationAdInfo(this), errorMessage)
    }
}
