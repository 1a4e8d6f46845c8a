package com.velsavio.madsandroidsdk.events

import com.velsavio.madsandroidsdk.events.models.EventName
import org.json.JSONObject

/**
 * One event for the reporters; the payload is its parameters as a JSON object.
 */
internal class Event(
    val name: EventName,
    extraParameters: Map<EventParameter, Any?> = emptyMap(),
) {
    val parameters: Map<EventParameter, Any?> = mapOf(EventParameter.EventName to name.value) + extraParameters

    fun payload(): String =
        JSONObject(parameters.filterValues { it != null }.mapKeys { it.key.key }).toString()
}
