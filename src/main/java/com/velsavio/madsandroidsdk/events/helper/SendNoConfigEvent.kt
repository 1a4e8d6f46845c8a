/*
 * Routes a NoConfig event through ReporterRegistry; because no ad is involved, EventFactory gets
 * only the event name and Configs.dataDogSampleRate to build its parameters.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

fun SendNoConfigEvent() {
    val eventName = EventName.NoConfig
    ReporterRegistry.routeEvent(Event(
        name = eventName,
        extraParameters = EventFactory.createParameters(eventName, Configs.dataDogSampleRate)
    ))
}
