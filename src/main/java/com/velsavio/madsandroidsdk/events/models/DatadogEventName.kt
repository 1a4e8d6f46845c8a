package com.velsavio.madsandroidsdk.events.models

/**
 * The name an event carries on the metrics endpoint.
 */
internal interface DatadogEventName {
    val value: String
}
