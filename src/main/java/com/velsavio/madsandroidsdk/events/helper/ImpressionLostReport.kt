/*
 * Reports an ImpressionLost event, with parameters built from the event name and
 * Configs.dataDogSampleRate, through ReporterRegistry.routeEvent.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry
import kotlinx.coroutines.CoroutineScope

/**
 * Only builds a suspend block with a CoroutineScope receiver; nothing is reported until a caller
 * runs it, for example with launch.
 */
fun ImpressionLostReport(): suspend CoroutineScope.() -> Unit = {
  EventFactory.createParameters(EventName.ImpressionLost, Configs.dataDogSampleRate).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.ImpressionLost,
        extraParameters = it,
      ),
    )
  }
}
