/*
 * Sends each event's payload as a JSON HTTP request to a metrics endpoint, after logging it
 * through ReporterRegistry.log. Events with an empty payload are dropped. The HTTP handler and
 * endpoint URI are built lazily, on the first report that has a payload.
 */
package com.velsavio.madsandroidsdk.events.reporter

import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import java.net.URI

internal class DatadogEventReporter : EventReporter {

    /**
     * Only the non-empty branch of report reads these, so a reporter that only ever gets empty
     * payloads never builds a handler or parses the URI.
     */
    private val httpHandlerLazy = lazy { createHttpHandler() }
    private val endpointLazy = lazy { getEndpointUri() }

    private fun createHttpHandler(): HttpHandler = HttpHandler()

    // The system property "mads.metricsUrl" points the reports at another address.
    private fun getEndpointUri(): URI = URI(System.getProperty("mads.metricsUrl", "https://metrics.example/client_metrics"))

    override fun report(baseEvent: Event) {
        val payload = baseEvent.payload()

        if (payload.isNotEmpty()) {
            ReporterRegistry.log(
                LogLevel.DEBUG,
                "MAds SDK - DatadogEvent - ${baseEvent.name.value} - Payload: $payload"
            )

            val datadogRequest = HttpRequest.Builder()
                .addJsonContentTypeHeader()
                .setUri(endpointLazy.value)
                .setBody(payload)
                .build()

            httpHandlerLazy.value.makeRequest(datadogRequest)
        }
    }
}
