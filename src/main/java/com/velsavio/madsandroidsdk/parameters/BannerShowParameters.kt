/*
 * Holds banner show options, position and top and left offsets, on top of the common entry point
 * and reward token; instances come only from Builder or from the conversion of generic show
 * parameters.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.utils.BannerPosition

class BannerShowParameters private constructor(
    entryPointId: String,
    rewardToken: Map<String, String>?,
    val bannerPosition: BannerPosition,
    private val offsetTop: Float,
    private val offsetLeft: Float,
    val width: Float
): AAdShowParameters(entryPointId = entryPointId, rewardToken = rewardToken) {

    /**
     * Pair order is top first, then left, matching setBannerOffset.
     */
    val offset get() = Pair(offsetTop, offsetLeft)

    class Builder() {
        private var entryPointId: String = ""
        private var rewardToken: Map<String, String>? = null
        private var position = BannerPosition.getDefaultBannerPosition()
        private var topOffset = 0f
        private var leftOffset = 0f

        fun setEntryPointId(entryPointId: String?) = apply {
            // A null id becomes an empty string, since the field is non-null.
            this.entryPointId = entryPointId ?: ""
        }

        fun setRewardToken(rewardToken: Map<String, String>?) = apply {
            // Copies the map, so later changes to the caller's map do not reach the built
            // parameters.
            this.rewardToken = rewardToken?.toMap()
        }

        fun setBannerPosition(position: BannerPosition) = apply {
            this.position = position
        }

        fun setBannerOffset(topOffset: Float, leftOffset: Float) = apply {
            this.topOffset = topOffset
            this.leftOffset = leftOffset
        }

        // Width is always 0 here; the builder has no setter for it.
        fun build() = BannerShowParameters(
            entryPointId = entryPointId,
            rewardToken = rewardToken,
            bannerPosition = position,
            offsetTop = topOffset,
            offsetLeft = leftOffset,
            width = 0f
        )
    }

    companion object {
        internal fun getBannerParameterFromAdShowParameter(showParameters: AAdShowParameters) : BannerShowParameters {
            return ((showParameters as? BannerShowParameters) ?: Builder()
                .setEntryPointId(showParameters.entryPointId)
                .setRewardToken(showParameters.rewardToken).build())
        }
    }
}
