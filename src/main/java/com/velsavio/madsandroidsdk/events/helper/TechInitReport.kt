/*
 * Reports a TechInit event through ReporterRegistry, with parameters built using a fixed 100
 * rather than Configs.dataDogSampleRate.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

suspend fun TechInitReport() {
  EventFactory.createParameters(EventName.TechInit, 100).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.TechInit,
        extraParameters = it,
      ),
    )
  }
}
