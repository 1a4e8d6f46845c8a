/*
 * Reports an Amazon ad request's outcome: stores the error or response in the ad's loadedResponse,
 * then calls the listener with false or true and that same object.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

class AmazonLoadCallback(private val ad: AppLovinAmazonBaseAd, private val listener: (Boolean?, Any) -> Unit) :
    DTBAdCallback {
    override fun onFailure(adError: AdError) {
        MediationUtils.log(LogLevel.WARN, "${ad.adFormat} - Amazon Extras Load Failure - Error: ${adError.message}")
        // Errors are cached too, so a later loadAd on this ad replays the error instead of
        // retrying.
        ad.loadedResponse = adError
        listener(false, adError)
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "${ad.adFormat} - Amazon Extras Successfully Loaded - Amazon AdUnit: ${ad.amazonAdUnitId}")
        ad.loadedResponse = dtbAdResponse
        listener(true, dtbAdResponse)
    }
}
