package com.velsavio.madsandroidsdk.config

import android.content.Context.MODE_PRIVATE
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.events.helper.ConfigParseCacheFailReport
import com.velsavio.madsandroidsdk.events.helper.ConfigParseLiveOpsFailReport
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseSuccessReport
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseTimeReport
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.events.helper.SendNoConfigEvent
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.FileNotFoundException
import java.net.URI
import java.util.Timer

/**
 * Manages retrieving and caching of configuration information.
 */
internal class ConfigManager {

    // region Loading

    // Loading Info
    internal var isLoading = false
    /**
     * Names the cache file written in finishLoad.
     */
    internal var madsKey = ""
    internal var requestStartTime: Long = 0
    internal var timeoutTimer: Timer? = null
    internal var cachedConfig: LiveOpsConfig? = null
    internal var segmentsDescription: String? = null

    // Loading Callbacks
    internal var successCallback: (() -> Unit)? = null
    internal var failureCallback: ((InitializationFailure) -> Unit)? = null

    // Counters
    internal var attemptCount = 0

    // Access to mutables
    private val lock = Any()

    /**
     * Requests the configuration from the web service with the provided session info.
     * @param madsKey The MAds key
     * @param onFailedToLoadConfiguration A listener that fires when the configuration could not be loaded.
     */
    fun load(
        madsKey: String,
        segmentation: Segmentation,
        onConfigurationLoaded: () -> Unit,
        onFailedToLoadConfiguration: (InitializationFailure) -> Unit
    ) {
        // Ensure only one load at a time and set loading
        synchronized(lock) {
             // A load already in progress makes this call a no-op, and the callbacks passed in are
             // never invoked.
             if (isLoading) {
                 return
             }

            // Validate non-empty key
            if (madsKey.isEmpty()) {
                MediationUtils.log(LogLevel.ERROR, "MAds SDK - LiveOps - Request - Failed to load LiveOps Configuration - The MAds AppKey has no value ❌")
                // isLoading stays false, so a later call with a valid key can still start a load.
                onFailedToLoadConfiguration(InitializationFailure(FailureReason.InvalidAppKey, "The MAds AppKey has no value"))
                return
            }

            // Set up properties.
            isLoading = true
            this.madsKey = madsKey
            this.successCallback = onConfigurationLoaded
            this.failureCallback = onFailedToLoadConfiguration
            // Baseline for the load time logged and reported when loading ends.
            requestStartTime = System.currentTimeMillis()
        }

        // Request configuration.
        val coroutineScope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            MediationUtils.log(
                LogLevel.ERROR,
                "MAds SDK - LiveOps - Request - Unexpected error in config loading: ${exception.message}"
            )
            failLoad()
        })
        // The fetch runs on the IO dispatcher, so load returns before any request completes.
        coroutineScope.launch {
            ConfigFetchCoroutine(this@ConfigManager, madsKey, segmentation).fetch()
        }
    }

    /**
     * Reads the loading state under the lock.
     */
    internal fun isStillLoading(): Boolean {
        synchronized(lock) {
            return isLoading
        }
    }

    /**
     * Sets the load state to completed with the appropriate time interval.
     */
    internal fun finishLoad(config: LiveOpsConfig, didLoadFromCache: Boolean) {
        // Check loading state.
        synchronized(lock) {
            // Only the first of finishLoad and failLoad gets past this check. That limits each
            // load to one success or one failure callback.
            if (!isLoading) { return }
            isLoading = false
        }

        // Cancel timer if necessary.
        cancelTimeoutTimer()

        // Cache config (only if it's not from Cache).
        val timeInterval = MediationUtils.timeIntervalInSeconds(requestStartTime)
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - LiveOps Configuration Loaded - Load Time: ${timeInterval}s - From Cache: $didLoadFromCache ✅")
        if (!didLoadFromCache) {
            writeCachedConfig(madsKey, config)
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Saved Loaded Configuration to Cache")
        }

        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Segmentation - Segments: $segmentsDescription")
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.START_WITH_SEGMENT_NAME, config.name)

        // Send Config Response Success Event.
        if (EventFactory.isEnabled()) {
            EventFactory.scope.value.launch {
                ConfigResponseSuccessReport(
                    fromCache = didLoadFromCache,
                    config.name
                )
            }
        }

        // Send Config Response Time Event.
        if (EventFactory.isEnabled()) {
            EventFactory.scope.value.launch {
                ConfigResponseTimeReport(
                    timeIntervalInSeconds = timeInterval,
                    fromCache = didLoadFromCache,
                    segmentName = config.name
                )
            }
        }

        // Invoked outside the lock, on whichever thread called finishLoad.
        successCallback?.invoke()
    }

    /**
     * Sets the load state to completed after a failed attempt.
     */
    internal fun failLoad() {
        // Check loading state.
        synchronized(lock) {
            // A load already ended by finishLoad or an earlier failLoad turns this into a no-op.
            if (!isLoading) { return }
            isLoading = false
        }

        // Cancel timer if necessary.
        cancelTimeoutTimer()

        val timeInterval = MediationUtils.timeIntervalInSeconds(requestStartTime)
        MediationUtils.log(LogLevel.ERROR, "MAds SDK - LiveOps - Request - Failed to load LiveOps Configuration - Time: ${timeInterval}s ❌")

        // Send no config event (if necessary).
        if (EventFactory.isEnabled()) {
            EventFactory.scope.value.launch { SendNoConfigEvent() }
        }

        // Inform the failure.
        failureCallback?.invoke(
            InitializationFailure(
                FailureReason.LiveOpsConfigurationUnavailable,
                "Failed to obtain a configuration in $attemptCount attempts"
            )
        )
    }

    /**
     * Cancel stops the pending task, and purge drops cancelled tasks from the timer queue. Nulling
     * the field makes a second call do nothing.
     */
    private fun cancelTimeoutTimer() {
        timeoutTimer?.let {
            it.cancel()
            it.purge()
            timeoutTimer = null
        }
    }

    /**
     * Merges the implicit segments with the user defined segments.
     * @param segmentation User provided segmentation data
     * @return Map of merged segments (implicit overrides user)
     */
    internal fun mergeSegments(segmentation: Segmentation): Map<String, JsonElement> {
        // Implicit segments have priority and overrides user segments.
        val mergedSegments = ImplicitSegments.segments()
        // On a key clash the implicit value wins. For example, implicit {os} and user {os, level}
        // give the implicit os plus the user level.
        segmentation.segments?.let { segments ->
            for ((key, value) in segments) {
                if (mergedSegments.containsKey(key)) {
                    MediationUtils.log(LogLevel.WARN, "MAds SDK - LiveOps - Request - LiveOps user segment '${key}' matches an existing implicit segment. Ignoring user provided value")
                } else {
                    mergedSegments[key] = value
                }
            }
        }

        // Kept only for the segments log line in finishLoad.
        segmentsDescription = mergedSegments.toString()
        return mergedSegments
    }

    /**
     * Parses a config out of the response content (if applicable)
     * @param response The web request response
     * @return the parsed config, or null if it was unable to
     */
    internal fun parseResponse(response: HttpResponse): LiveOpsConfig? {
        try {
            // Parse live ops config.
            val content = response.content ?: return null
            // A missing or empty body yields null without a parse-fail event. The caller then
            // retries.
            if (content.isEmpty()) {
                return null
            }
            // With the nullable serializer, a JSON null body decodes to null instead of throwing.
            return HttpHandler.jsonFormat.decodeFromString(LiveOpsConfig.serializer().nullable, content)
        } catch (e: Exception) {
            // Send parse fail event.
            if (EventFactory.isEnabled()) {
                EventFactory.scope.value.launch { ConfigParseLiveOpsFailReport() }
            }
            MediationUtils.log(LogLevel.ERROR, "MAds SDK - LiveOps - Request - Failed to Parse LiveOps Config - Exception: ${e.message} ❌")
            return null
        }
    }

    /**
     * Waits between config load attempts doing exponential backoff.
     * @param response Response to evaluate for some retry time in milliseconds
     */
    internal suspend fun waitBeforeRetry(response: HttpResponse) {
        // If the response has a response code the retryTime set is 30 seconds, otherwise is 5 seconds
        val retryTime = (if (response.responseCode != null) 30000L else 5000L)

        // Calculate retry exponential backoff time
        // the maximum allowed to retrying is 30 seconds
        val retryExponentialBackoffTime = minOf(
            MediationUtils.calculateExponentialBackoffDelay(attemptCount - 1),
            retryTime
        ) + (0 until 50).random() // plus a random variance below 50 ms

        // Log retry info
        val statusInfo = response.responseCode?.toString() ?: ""
        // The wait is the backoff for the previous attempt count, capped at 30000 ms when an HTTP
        // status came back and at 5000 ms otherwise, plus 0–49 ms of jitter. The status is logged
        // as empty when there was no code.
        MediationUtils.log(LogLevel.WARN, "MAds SDK - LiveOps - Request - Failed to Retrieve Configuration - Attempt: $attemptCount - HTTP Status: $statusInfo - Retrying in ${retryExponentialBackoffTime}ms")

        // Wait and retry
        delay(retryExponentialBackoffTime)
    }

    // endregion

    // region Helpers

    companion object {
        /**
         * Attempts to read a cached config for a given app key.
         * @param madsKey The MAds App Key
         */
        internal fun readCachedConfig(madsKey: String): LiveOpsConfig? {
            // Without a context there is no cache to read, and no failure event is sent.
            val context = MediationUtils.context ?: return null

            return try {
                // Get cache and parse cached config.
                val jsonContent = context.openFileInput("mads_config${madsKey}").bufferedReader().use { it.readText() }
                // Uses the default Json, which rejects unknown keys. A cache written by an older
                // config shape therefore takes the parse-fail path below.
                return Json.decodeFromString(LiveOpsConfig.serializer(), jsonContent)
            } catch (e: FileNotFoundException) {
                // A missing file is the normal first-run case, so no failure event is sent.
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Cached Config File Not Found - MAdsKey: $madsKey ❌")
                null
            } catch (e: Exception) {
                // Send parse fail event.
                if (EventFactory.isEnabled()) {
                    // A corrupt or unreadable cache is reported, and the fetch falls back to the
                    // network.
                    EventFactory.scope.value.launch { ConfigParseCacheFailReport() }
                }
                MediationUtils.log(LogLevel.WARN, "MAds SDK - LiveOps - Request - Failed to Parse Cached Config - MAdsKey: $madsKey ❌")
                null
            }
        }

        /**
         * Write failures are only printed. The load still counts as successful, and the next run
         * simply finds the previous file or none.
         */
        internal fun writeCachedConfig(madsKey: String, config: LiveOpsConfig) {
            val context = MediationUtils.context ?: return

            try {
                // MODE_PRIVATE replaces any earlier file for the same key.
                context.openFileOutput("mads_config${madsKey}", MODE_PRIVATE).bufferedWriter().use {
                    it.write(Json.encodeToString(LiveOpsConfig.serializer(), config))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Builds a request for the Web Service
         * @param appKey The MAds App Key
         * @param segments The user segments
         */
        internal fun buildRequest(appKey: String, segments: Map<String, JsonElement>): HttpRequest {
            // Request Body
            val content = JsonObject(segments).toString()

            // The key goes into the path unescaped. Characters that are illegal in a URI make the
            // URI constructor throw.
            // The system property "mads.liveOpsUrl" points the requests at another host.
            val url = "${System.getProperty("mads.liveOpsUrl", "https://ads-configs.example")}/configs/${appKey}/latest/config-v1.json"
            val uri = URI(url)

            return HttpRequest.Builder()
                .setUri(uri)
                .setRequestMethod(HttpHandler.HttpRequestMethod.POST)
                .setBody(content)
                .addJsonContentTypeHeader()
                .build()
        }

        /**
         * Preforms a network request asynchronously
         * @param request Request to perform
         */
        internal suspend fun sendRequest(request: HttpRequest): HttpResponse {
            val responseDeferred = CompletableDeferred<HttpResponse>()
            val httpHandler = HttpHandler()

            httpHandler.makeRequest(request) {
                completeDeferred(responseDeferred, it)
            }
            return responseDeferred.await()
        }

        /**
         * Completes the deferred with the received response
         * @param deferred The `CompletableDeferred<HttpResponse>` target
         * @param response The http response to complete with
         */
        private fun completeDeferred(deferred: CompletableDeferred<HttpResponse>, response: HttpResponse) {
            // complete returns false if the deferred already holds a response, so a repeated
            // callback is ignored.
            deferred.complete(response)
        }
    }

    // endregion
}
