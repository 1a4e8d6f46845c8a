/*
 * Keeps the price floor for a post-bid ad unit. A standard unit's refresh pushes the best standard
 * revenue in as the base floor. Each load attempt level picks a configured percentage, cycling
 * through the list, and raises the base by it. The result goes to baseAd.setPostBidFloor.
 * BaseAdRetryHandler reads the base floor and the list length to decide how many attempts a
 * post-bid unit gets.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

class BaseAdPostBidHandler(private val baseAd: ABaseMediationAd) {
    /**
     * The list is read from Configs on first use, keyed by this unit's ad unit id.
     */
    internal val postBidPercentages: List<Double> by lazy { Configs.getPriceFloorPercentages(baseAd.adUnitId) }
    internal var postBidBaseRevenueFloor: Double = 0.0
        private set
    internal var currentPostBidPercentage: Double? = null
        private set
    val adUnitTypeName = "Post-Bid"

    internal fun isPostBidValidFloor(): Boolean {
        return postBidBaseRevenueFloor > 0
    }

    @Synchronized
    internal fun setPostBidBaseRevenueFloor(priceFloor: Double) {
        // Updates are skipped while the unit is loading, so the base floor does not shift
        // mid-load. Non-positive prices are ignored, so the floor keeps its last positive value or
        // 0.
        if (baseAd.isLoading() || priceFloor <= 0) return
        MediationUtils.log(LogLevel.DEBUG, "${baseAd.adFormat} - Setting $adUnitTypeName Revenue Base Floor - AdUnitId: ${baseAd.adUnitId} - From Revenue Floor: " +
                "$postBidBaseRevenueFloor - To Revenue Floor: $priceFloor")
        this.postBidBaseRevenueFloor = priceFloor
    }

    internal fun calculatePostBidRevenueFloor(level: Int) {
        // For example, with percentages [10, 20] and level 3, the index is 3 % 2 = 1, giving 20. A
        // base of 2.0 becomes 20 / 100 * 2.0 + 2.0 = 2.4.
        val percentage = postBidPercentages[level % postBidPercentages.size]
        val postBidRevenueFloor = percentage / 100 * postBidBaseRevenueFloor + postBidBaseRevenueFloor
        currentPostBidPercentage = percentage
        MediationUtils.log(LogLevel.DEBUG, "${baseAd.adFormat} - Loading - $adUnitTypeName - AdUnitId: ${baseAd.adUnitId} - Attempt: ${level + 1} - Base Revenue Floor: " +
                "$postBidBaseRevenueFloor - Percentage: $percentage - New $adUnitTypeName Floor: $postBidRevenueFloor")
        baseAd.setPostBidFloor(postBidRevenueFloor)
    }

    companion object {
        internal fun refreshPostBidAdUnitBaseRevenueFloor(baseAd: ABaseMediationAd) {
            // Only a standard unit pushes revenue. A post-bid unit's own results never change its
            // base floor.
            if (!baseAd.isPostBidAdUnit) {
                val baseAdHandler: ABaseAdHandler? = when (baseAd.adFormat) {
                    AdFormat.Interstitial -> InterstitialsAdHandler
                    AdFormat.RewardedVideo -> RewardedVideosAdHandler
                    AdFormat.Banner -> null
                    AdFormat.MREC -> null
                }

                // When the handler has no post-bid unit, nothing is updated.
                baseAdHandler?.getPostBidAdUnit()?.let { postBidAdUnit ->
                    val bestAvailableStandardAdRevenue = baseAdHandler.getBestAvailableStandardAdRevenue()
                    postBidAdUnit.postBidHandler?.setPostBidBaseRevenueFloor(bestAvailableStandardAdRevenue)
                }
            }
        }
    }
}
