/*
 * Request body serialized by kotlinx.serialization, whose JSON keys come from the SerialName
 * values, so advertisingId is sent as device_id and gameId as bundle_id.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterHistoryRequest(
    @SerialName("user_id")
    val userId: String,
    @SerialName("device_id")
    val advertisingId: String,
    @SerialName("bundle_id")
    val gameId: String,
    @SerialName("platform")
    val platform: String,
    @SerialName("ad_network_ids")
    val presentNetworks: List<String>,
)
