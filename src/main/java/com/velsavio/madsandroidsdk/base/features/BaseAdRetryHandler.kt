/*
 * Decides whether a failed load may try again and, if so, restarts it with a higher retry counter.
 * Post-bid units are limited by the percentage list and need a positive base floor; other units
 * use a configured limit.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

class BaseAdRetryHandler(private val baseAd: ABaseMediationAd) {

    internal fun canRetryToLoad(loadParameters: AAdLoadParameters): Boolean {
        return baseAd.postBidHandler?.let {
            if (it.postBidBaseRevenueFloor > 0.0) {
                // With 3 percentages, retries are allowed while retryCounter is 0 or 1.
                loadParameters.retryCounter < it.postBidPercentages.size - 1
            } else {
                false
            }
        } ?: run {
            loadParameters.retryCounter < Configs.getStandardAdUnitRetryLimit(baseAd.adUnitId)
        }
    }

    @Synchronized
    internal fun loadAdRetry(loadParameters: AAdLoadParameters) {
        if (canRetryToLoad(loadParameters)) {
            // Post-bid retries are marked high priority; standard retries are not.
            loadParameters.highPriority = baseAd.isPostBidAdUnit
            loadParameters.retryCounter++
            loadParameters.isRetrying = true
            baseAd.loadAd(loadParameters)
        } else {
            // When no retry is left, isRetrying goes back to false.
            loadParameters.isRetrying = false
        }
    }
}
