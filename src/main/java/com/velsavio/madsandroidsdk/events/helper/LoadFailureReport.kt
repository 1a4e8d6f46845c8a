/*
 * Reports a LoadFailure event for one ABaseMediationAd, passing the ad object itself to
 * EventFactory with Configs.dataDogSampleRate, then routing the wrapped Event through
 * ReporterRegistry.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

/**
 * Runs directly in the caller's coroutine; the ad is forwarded unchanged.
 */
suspend fun reportLoadFailure(ad: ABaseMediationAd) {
  EventFactory.createParameters(
    EventName.LoadFailure,
    Configs.dataDogSampleRate,
    ad,
  ).let {
    ReporterRegistry.routeEvent(
      Event(
        name = EventName.LoadFailure,
        extraParameters = it,
      ),
    )
  }
}
