package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.device.ads.DTBAdRequest
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

abstract class AppLovinAmazonBaseAd: IAppLovinAmazonBaseAd {
    /**
     * Holds either a DTBAdResponse or an AdError, and is null until the first callback arrives.
     */
    var loadedResponse : Any? = null

    /**
     * The lock only covers the cache check and starting the request; loadedResponse is set later,
     * on the callback.
     */
    @Synchronized
    override fun loadAd(context: Context, listener: (Boolean?, Any) -> Unit) {
        // A response (success or error) was already received: hand it back without a new request
        loadedResponse?.let {
            // A null first argument marks a cached result rather than a new success or failure.
            listener(null, it)
            return
        }

        MediationUtils.log(LogLevel.DEBUG, "${adFormat} - Loading Amazon Extras - Amazon AdUnit: ${amazonAdUnitId}")

        // Create the Amazon ad request object
        val dtbAdRequest = createAdRequest(context)

        // Create the listener for the loading their ad and notify ads callbacks when necessary
        dtbAdRequest.loadAd(AmazonLoadCallback(this, listener))
    }

    abstract fun createAdRequest(context: Context): DTBAdRequest
}
