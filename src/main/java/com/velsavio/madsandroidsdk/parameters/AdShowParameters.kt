/*
 * Show parameters of interstitial and rewarded ads, made only through Builder.
 */
package com.velsavio.madsandroidsdk.parameters

/**
 * Private, so every instance comes from Builder.
 */
class AdShowParameters private constructor(
    entryPointId: String,
    rewardToken: Map<String, String>?
) : AAdShowParameters(entryPointId = entryPointId, rewardToken = rewardToken) {

    class Builder() {
        private var entryPointId: String = ""
        private var rewardToken: Map<String, String>? = null

        fun setEntryPointId(entryPointId: String?) = apply {
            // A null entry point is stored as an empty string.
            this.entryPointId = entryPointId ?: ""
        }

        fun setRewardToken(rewardToken: Map<String, String>?) = apply {
            // Copies the map, so later changes to the caller's map do not reach the built
            // parameters.
            this.rewardToken = rewardToken?.toMap()
        }

        fun build() = AdShowParameters(entryPointId, rewardToken)
    }
}
