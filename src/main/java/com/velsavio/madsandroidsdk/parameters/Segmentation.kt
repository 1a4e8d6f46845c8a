/*
 * Carries the user segments for the LiveOps request, built only through Builder. It also has
 * mutable user fields that are set after construction.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * User segments sent with the LiveOps configuration request, and the user data that
 * initialization fills in.
 */
class Segmentation internal constructor(
    val segments: Map<String, JsonElement>?
) {
    /**
     * The public no-argument form sends no segments.
     */
    constructor() : this(null)

    var userId: String? = null
    var userConsent: DataProtectionPolicy? = null
    var childrenPrivacyProtection: Boolean? = null
    var advertisingId: String? = null

    class Builder() {
        private val segments = mutableMapOf<String, JsonElement>()

        /**
         * Every setter writes the same map, so a repeated key keeps the last value set, whatever
         * its type.
         */
        fun setBool(key: String, value: Boolean) = apply { segments[key] = JsonPrimitive(value) }

        fun setInt(key: String, value: Int) = apply { segments[key] = JsonPrimitive(value) }

        fun setDouble(key: String, value: Double) = apply { segments[key] = JsonPrimitive(value) }

        fun setString(key: String, value: String) = apply { segments[key] = JsonPrimitive(value) }

        /**
         * Copies the map, so further setter calls on the builder leave an already built
         * Segmentation unchanged.
         */
        fun build() = Segmentation(segments.toMap())
    }
}
