/*
 * Reports a ConfigRequest event: EventFactory builds its parameters from the event name and
 * Configs.dataDogSampleRate, and the wrapped Event goes to ReporterRegistry.routeEvent.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

/**
 * Runs directly in the caller's coroutine, unlike the reports that return a block.
 */
suspend fun ConfigRequestReport() {
  EventFactory.createParameters(
    EventName.ConfigRequest,
    Configs.dataDogSampleRate
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ConfigRequest,
        extraParameters = it
      )
    )
  }
}
