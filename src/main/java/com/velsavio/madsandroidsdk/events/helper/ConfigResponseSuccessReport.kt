/*
 * Reports a ConfigResponseSuccess event whose parameters EventFactory builds from the event name,
 * Configs.dataDogSampleRate, the cache flag and the segment name, then routes the wrapped Event
 * through ReporterRegistry.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

/**
 * Runs directly in the caller's coroutine; both arguments are forwarded as given.
 */
suspend fun ConfigResponseSuccessReport(fromCache: Boolean, segmentName: String) {
  // segmentName is passed after fromCache. These arguments are positional, so their order
  // matters.
  EventFactory.createParameters(
    EventName.ConfigResponseSuccess,
    Configs.dataDogSampleRate,
    fromCache,
    segmentName
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ConfigResponseSuccess,
        extraParameters = it
      )
    )
  }
}
