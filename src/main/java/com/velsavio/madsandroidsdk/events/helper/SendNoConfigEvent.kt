package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

/**
 * Takes no ad, so EventFactory builds params from only the name and sample rate.
 */
fun sendNoConfigEvent() {
    val eventName = EventName.NoConfig
    ReporterRegistry.routeEvent(Event(
        name = eventName,
        params = EventFactory(eventName, Configs.dataDogSampleRate)
    ))
}
