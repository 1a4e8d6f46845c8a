package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * The events reported to AMS; value is the event_id of the upload.
 */
internal enum class AmsEventType(val value: String) {
    Impression("impression"),
    Click("click")
}
