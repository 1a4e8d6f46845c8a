/*
 * Serializable named user property that passes "user_property" to its ServerContent parent;
 * isActive defaults to true.
 */
package com.velsavio.hubbleandroidsdk.event.response

import kotlinx.serialization.Serializable

@Serializable
data class UserProperty(
    val name: String,
    val value: String?,
    val isActive: Boolean = true
): ServerContent("user_property") {

    /**
     * The data-class copy() gives a new instance with equal fields.
     */
    override fun cloneContent(): ServerContent = copy()
}
