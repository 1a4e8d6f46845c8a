/*
 * Mediation name, key and optional app id, mappable to a Mediation value.
 */
package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.mediation.Mediation
import kotlinx.serialization.Serializable

@Serializable(MediationInfoSerializer::class)
data class MediationInfo(
    val name: String,
    val key: String,
    val amazonAppId: String? = null,
) {
    /**
     * Matching ignores case, so "MAX" gives AppLovin; any other name, such as "unity", gives null.
     */
    fun toMediation(): Mediation? = when(name.lowercase()) {
        "admob" -> Mediation.AdMob
        "max" -> Mediation.AppLovin
        "levelplay" -> Mediation.IronSource
        else -> null
    }
}
