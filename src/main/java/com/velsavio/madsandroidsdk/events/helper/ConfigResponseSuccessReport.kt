package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

suspend fun reportConfigResponseSuccess(isBackup: Boolean, fileSize: String) {
  // fileSize is passed as a String after isBackup. These arguments are positional, so their order
  // matters.
  EventFactory.createParameters(
    EventName.ConfigResponseSuccess,
    Configs.dataDogSampleRate,
    isBackup,
    fileSize
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ConfigResponseSuccess,
        extraParameters = it
      )
    )
  }
}
