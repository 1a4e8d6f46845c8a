/*
 * Declares a serializable name/value pair, tagged "user_property" for ServerContent, that is
 * active by default.
 */
package com.velsavio.goliathandroidsdk.event.response

import kotlinx.serialization.Serializable

@Serializable
data class UserProperty(
    val name: String,
    val value: String?,
    val isActive: Boolean = true
) : ServerContent("user_property") {

    /**
     * The data-class copy is shallow, but every field here is an immutable value.
     */
    override fun clone(): ServerContent = copy()

    companion object
}
