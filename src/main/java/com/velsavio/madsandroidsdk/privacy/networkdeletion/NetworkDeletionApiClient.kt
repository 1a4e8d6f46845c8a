/*
 * Posts a RegisterHistoryRequest as JSON and suspends until the callback-based HttpHandler
 * answers. A CompletableDeferred turns that callback into a value the suspending caller can await,
 * so the HTTP response comes back as an ordinary return value.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.net.URI

internal class NetworkDeletionApiClient {

    /**
     * These flags change only how JSON is decoded, so they leave the encoded request body
     * unaffected.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    internal suspend fun registerHistory(request: RegisterHistoryRequest): HttpResponse {
        val body = json.encodeToString(request)
        val httpRequest = HttpRequest.Builder()
            // The system property "mads.networkHistoryUrl" points the request at another address.
            .setUri(URI(System.getProperty("mads.networkHistoryUrl", "https://api.example/v1/network/history")))
            .setRequestMethod(HttpHandler.HttpRequestMethod.POST)
            .setBody(body)
            .addJsonContentTypeHeader()
            .build()

        // The callback completes this deferred with the response, and await resumes the caller
        // with that response.
        val deferredResponse: CompletableDeferred<HttpResponse> = CompletableDeferred()

        HttpHandler().makeRequest(httpRequest) { httpResponse ->
            deferredResponse.complete(httpResponse)
        }

        return deferredResponse.await()
    }
}
