/*
 * Each makeRequest call launches perform on one shared IO scope, and its SupervisorJob keeps one
 * failing request from cancelling the others. perform sets up an HttpURLConnection, sends any body
 * and reads the reply as text. It logs the outcome through NetworkLoggerConfig and disconnects
 * once a connection exists. Any Exception becomes HttpResponse(null, null).
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection

/**
 * Performs HTTP requests over HttpURLConnection off the calling thread and hands the response to
 * the callback. A request that gets no answer gives a response without status and content.
 */
class HttpHandler {

    enum class HttpRequestMethod { POST }

    /**
     * Returns at once. The callback then runs on an IO worker thread, so code in it that touches
     * views must move to the main thread. A null callback discards the response.
     */
    fun makeRequest(request: HttpRequest, callback: ((HttpResponse) -> Unit)? = null) {
        scope.launch {
            val response = perform(request)
            callback?.invoke(response)
        }
    }

    private fun perform(request: HttpRequest): HttpResponse {
        var connection: HttpURLConnection? = null
        return try {
            connection = request.uri.toURL().openConnection() as HttpURLConnection
            connection.requestMethod = request.requestMethod.name
            connection.connectTimeout = TIMEOUT_MILLISECONDS
            connection.readTimeout = TIMEOUT_MILLISECONDS
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // doOutput is set before outputStream is first taken, which opens the body for
            // writing; the string goes out as UTF-8.
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // From 400 up the body comes from errorStream, which may be null, so a 404 without a
            // body gives HttpResponse(404, null).
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val content = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            NetworkLoggerConfig.logger.log(LogLevel.DEBUG, "HTTP ${request.requestMethod} ${request.uri} - Status: $code")
            HttpResponse(code, content)
        } catch (e: Exception) {
            NetworkLoggerConfig.logger.log(LogLevel.WARN, "HTTP ${request.requestMethod} ${request.uri} - Failed: ${e.message}")
            HttpResponse(null, null)
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MILLISECONDS = 15000
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * The JSON format of response bodies; keys a body adds are skipped.
         */
        val jsonFormat = Json { ignoreUnknownKeys = true }
    }
}
