package com.velsavio.madsandroidsdk.events.reporter

import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.EventParameter
import com.velsavio.oneringandroid.logger.LogLevel
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

internal object ReporterRegistry {
    private val reporters = ConcurrentHashMap<ReporterType, EventReporter>()
    /**
     * The app key the reporters were registered with.
     */
    var appKey: String? = null
        private set

    /**
     * Registers a reporter to receive events.
     *
     * @param appKey app key to register with.
     * @param type [ReporterType] to register.
     */
    @Synchronized
    fun register(appKey: String, type: ReporterType) {
        // The first call wins. Later calls with another key or type are ignored, so at most one
        // reporter is ever stored.
        if (this.appKey != null) {
            // Already registered - do not change
            return
        }
        this.appKey = appKey
        reporters[type] = when (type) {
            ReporterType.DataDogEvent -> DatadogEventReporter()
        }
    }

    /**
     * Routes the event to the Datadog reporter, subject to the event's sample rate.
     *
     * @param event [Event] to be routed.
     */
    fun routeEvent(event: Event) {
        // Events are dropped silently until register has run.
        val reporter = reporters[ReporterType.DataDogEvent] ?: return

        // A missing or non-Int sample rate counts as 100. nextInt(0, 100) draws 0..99, so a rate
        // of 25 sends only on draws 0..24 (about 25%). A rate of 100 or more always sends; 0 or
        // below never sends.
        val sampleRate = event.parameters[EventParameter.SampleRate] as? Int ?: 100
        if (sampleRate > 0 && Random.nextInt(0, 100) < sampleRate) {
            reporter.report(event)
        } else {
            log(
                LogLevel.DEBUG,
                "MAds SDK - DatadogEvent - ${event.name.value}" +
                    " - Event was not transmitted due to Sample Rate. Sample Rate: " +
                    "${event.parameters[EventParameter.SampleRate] as? Int ?: 100}%"
            )
        }
    }

    /**
     * Debug logging hook for reporter messages; it produces no output.
     */
    @Suppress("UNUSED_PARAMETER")
    fun log(logLevel: LogLevel, message: String) {
    }
}
