/*
 * Pairs a mediation's ad units per format with its name and key information.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.Serializable

@Serializable
internal data class MediationConfig(
    val adUnitsPerFormat: AdUnitsPerFormat,
    val mediationInfo: MediationInfo,
)
