/*
 * Declares the serializable shape of one format's ad units: an optional list of standard ad units
 * and an optional post-bid unit.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AdUnitFormat(
    @SerialName("standard_ad_units")
    val standardAdUnits: List<StandardAdUnit>? = null,
    @SerialName("post_bid_ad_unit")
    val postBidAdUnit: StandardAdUnit? = null
)
