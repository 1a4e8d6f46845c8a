/*
 * Serializable holder for the schema version string that describes an event.
 */
package com.velsavio.hubbleandroidsdk.event

import kotlinx.serialization.Serializable

@Serializable
class EventMetadata(
    val schemaVersion: String,
)
