package com.velsavio.madsandroidsdk.events.reporter

import com.velsavio.madsandroidsdk.events.Event

/**
 * Sends events to one destination.
 */
internal interface EventReporter {
    fun report(baseEvent: Event)
}
