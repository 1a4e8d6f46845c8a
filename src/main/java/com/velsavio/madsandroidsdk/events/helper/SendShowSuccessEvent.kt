/*
 * Reports that a mediation ad was shown by wrapping it in a ShowSuccess event and passing it to
 * ReporterRegistry for routing.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry

fun sendShowSuccessEvent(mediationAd: ABaseMediationAd) {
    val eventName = EventName.ShowSuccess
    // The extra parameters come from EventFactory, given the event name, the current
    // Configs.dataDogSampleRate and the shown ad.
    ReporterRegistry.routeEvent(
        Event(
            name = eventName,
            extraParameters = EventFactory.createParameters(eventName, Configs.dataDogSampleRate, mediationAd)
        ) )
}
