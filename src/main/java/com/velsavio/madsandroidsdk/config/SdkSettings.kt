/*
 * Serializable SDK-wide settings mapped from snake_case keys by @SerialName; every field is
 * nullable with a null default, so a missing key leaves that setting null instead of failing
 * decoding.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SdkSettings(
    @SerialName("live_ops_connect_timeout") val liveOpsConnectionTimeout: Double? = null,
    @SerialName("debug_logs") val debugLogs: Boolean? = null,
    @SerialName("mediation_test_mode") val mediationTestMode: Boolean? = null,
    @SerialName("datadog_sample_rate") val dataDogSampleRate: Int? = null,
    @SerialName("velsavio_ads_data_deletion") val dataDeletion: Boolean? = null
)
