package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "mediations" of a LiveOps configuration: the standard mediations and the post-bid ones.
 * Either list may be absent.
 */
@Serializable
internal data class AdUnitsConfig(
    @SerialName("standard_mediations")
    val standardMediations: List<MediationConfig>? = null,
    @SerialName("post_bid_mediations")
    val postBidMediations: List<MediationConfig>? = null
)
