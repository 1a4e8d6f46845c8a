/*
 * Reports a BannerResized event through ReporterRegistry, with parameters built using a fixed 100
 * where the config reports pass Configs.dataDogSampleRate.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry
import kotlinx.coroutines.CoroutineScope

/**
 * Only builds a suspend block with a CoroutineScope receiver; nothing is reported until a caller
 * runs it, for example with launch.
 */
fun BannerResizedReport(): suspend CoroutineScope.() -> Unit = {
  EventFactory.createParameters(EventName.BannerResized, 100)
    .let {
      ReporterRegistry.routeEvent(
        Event(
          name = EventName.BannerResized,
          extraParameters = it,
        ),
      )
    }
}
