/*
 * Forwards AdMob preload events to loads waiting on them. Each event removes the deferred
 * registered for that ad unit and completes it: true when an ad was preloaded, false on failure or
 * when preloading is exhausted. Because the entry is removed, each deferred is completed at most
 * once, and an event for a unit with no waiting load only logs.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

class AdMobPreloadCallback(private val adFormat: AdFormat) : PreloadCallbackV2() {
    override fun onAdFailedToPreload(
        adUnitId: String,
        adError: AdError
    ) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat preloading failed for adUnitID: $adUnitId ❌"
        )
        // A failed preload resolves the waiting load as unavailable, so it reports failure right
        // away instead of waiting for its timeout.
        val deferred = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        deferred?.complete(false)
    }

    override fun onAdPreloaded(adUnitId: String, responseInfo: ResponseInfo?) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat - Ad Preloaded for adUnitID: $adUnitId ✅"
        )
        val deferred = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        deferred?.complete(true)
    }

    override fun onAdsExhausted(adUnitId: String) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat - Preloading exhausted for adUnitID: $adUnitId ⚠️"
        )
        val deferred = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        deferred?.complete(false)
    }
}
