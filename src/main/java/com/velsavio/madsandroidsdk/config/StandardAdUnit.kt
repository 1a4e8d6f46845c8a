/*
 * Describes one ad unit decoded from snake_case keys. Only adUnitId has no default, so decoding
 * fails when ad_unit_id is missing; every other field is nullable and stays null when its key is
 * absent.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * priceFloorPercentages keeps the input list's order, and no range is checked on its values or on
 * any number here.
 */
@Serializable
internal data class StandardAdUnit(
    @SerialName("ad_unit_id") val adUnitId: String,
    @SerialName("standard_retry_limit") val retryLimit: Int? = null,
    @SerialName("load_timeout") val loadTimeout: Double? = null,
    @SerialName("admob_preload_buffer_size") val adMobPreloadBuffer: Int? = null,
    @SerialName("admob_preload_wait_timeout") val adMobPreloadTimeoutSeconds: Double? = null,
    @SerialName("price_floor_percentages") val priceFloorPercentages: List<Double>? = null,
    @SerialName("amazon_publisher_services_uuid") val amazonAdUnitId: String? = null,
    @SerialName("amazon_publisher_services_leader_uuid") val amazonLeaderAdUnitId: String? = null,
    @SerialName("amazon_publisher_services_banner_uuid") val amazonBannerAdUnitId: String? = null
)
