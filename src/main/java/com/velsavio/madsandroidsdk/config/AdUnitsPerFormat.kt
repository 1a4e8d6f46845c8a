/*
 * Serializable holder of one optional AdUnitFormat per ad format; any format absent from the input
 * decodes as null.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.Serializable

@Serializable
internal data class AdUnitsPerFormat(
    val banner: AdUnitFormat? = null,
    val mrec: AdUnitFormat? = null,
    val interstitial: AdUnitFormat? = null,
    val rewardedVideo: AdUnitFormat? = null
)
