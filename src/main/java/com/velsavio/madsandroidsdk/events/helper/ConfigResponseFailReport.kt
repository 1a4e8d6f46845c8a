/*
 * Reports a ConfigResponseFail event, building its parameters from the event name,
 * Configs.dataDogSampleRate and the backup flag, then routing it through ReporterRegistry.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

/**
 * isBackup is forwarded as a positional argument after the sample rate, so its position must stay
 * there.
 */
suspend fun ConfigResponseFailReport(isBackup: Boolean) {
  EventFactory.createParameters(
    EventName.ConfigResponseFail,
    Configs.dataDogSampleRate,
    isBackup
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ConfigResponseFail,
        extraParameters = it
      )
    )
  }
}
