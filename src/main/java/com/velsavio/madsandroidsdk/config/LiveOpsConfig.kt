/*
 * Top-level live-ops configuration, read and written only through LiveOpsConfigSerializer, with
 * all four fields required.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.Serializable

@Serializable(LiveOpsConfigSerializer::class)
internal data class LiveOpsConfig(
    val mAdsKey: String,
    val name: String,
    val mediations: AdUnitsConfig,
    val sdkSettings: SdkSettings,
)
