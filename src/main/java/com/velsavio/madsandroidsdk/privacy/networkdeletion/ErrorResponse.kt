/*
 * Serializable shape of an error body returned by the backend.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorResponse(
    val error: String,
    val details: String? = null
)
