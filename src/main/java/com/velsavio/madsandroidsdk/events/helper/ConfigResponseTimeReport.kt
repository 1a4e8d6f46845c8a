/*
 * Reports ConfigResponseTime with a fixed 100 in the sample-rate slot, followed by the cache flag,
 * segment name and elapsed time.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

suspend fun ConfigResponseTimeReport(timeIntervalInSeconds: Double, fromCache: Boolean, segmentName: String) {
  // Seconds become whole microseconds by truncation: 0.25 s gives 250000; beyond about 2147 s the
  // value clamps to Int.MAX_VALUE, and NaN gives 0.
  EventFactory.createParameters(
    EventName.ConfigResponseTime,
    100,
    fromCache,
    segmentName,
    (timeIntervalInSeconds * 1000000).toInt()
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ConfigResponseTime,
        extraParameters = it
      )
    )
  }
}
