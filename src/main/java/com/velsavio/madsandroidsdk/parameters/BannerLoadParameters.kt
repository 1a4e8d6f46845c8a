/*
 * Holds banner load options, the size type and adaptive width, and converts generic load
 * parameters into banner ones.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.utils.BannerSizeType

class BannerLoadParameters(
    sizeType: BannerSizeType = BannerSizeType.getDefaultBannerSizeType(),
    widthAdaptive: Float = 0f
) : AAdLoadParameters() {

    val bannerSizeType: BannerSizeType = sizeType
    val bannerAdaptiveWidth: Float = widthAdaptive

    /**
     * Starts from the same defaults as the constructor, so an untouched builder yields the same
     * values as BannerLoadParameters().
     */
    class Builder() {
        private var sizeType = BannerSizeType.getDefaultBannerSizeType()
        private var bannerAdaptiveWidth = 0f

        fun setBannerAdaptiveWidth(width: Float) = apply {
            bannerAdaptiveWidth = width
        }

        fun setBannerSizeType(bannerSizeType: BannerSizeType) = apply {
            sizeType = bannerSizeType
        }

        fun build() = BannerLoadParameters(sizeType, bannerAdaptiveWidth)
    }

    companion object {
        /**
         * Returns the argument itself when it is already banner parameters; otherwise makes
         * default banner parameters and copies only the priority and retry fields.
         */
        internal fun getBannerParameterFromAdLoadParameter(loadParameters: AAdLoadParameters) : BannerLoadParameters{
            return (loadParameters as? BannerLoadParameters) ?: BannerLoadParameters().apply {
                highPriority = loadParameters.highPriority
                retryCounter = loadParameters.retryCounter
                isRetrying = loadParameters.isRetrying
            }
        }
    }
}
