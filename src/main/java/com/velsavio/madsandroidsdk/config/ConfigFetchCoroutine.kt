package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.events.helper.ConfigParseCacheSuccessReport
import com.velsavio.madsandroidsdk.events.helper.ConfigRequestReport
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseFailReport
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.launch
import java.util.Timer

/**
 * Handles the coroutine-based config fetch process.
 */
internal class ConfigFetchCoroutine(
    private val manager: ConfigManager,
    private val appKey: String,
    private val segmentation: Segmentation
) {
    /**
     * Applies any cached config at once, then retries the request until a fresh config is parsed
     * or loading has been ended elsewhere. Returning is the only way out of the loop.
     */
    suspend fun fetch() {
        // Check for a cached config
        var config = ConfigManager.readCachedConfig(appKey)
        
        // Interpret the cached config
        if (config != null) {
            // Apply the configuration
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Cached Configuration Fetched ✅")
            Configs.configure(config)

            // Send config parse cache success event.
            if (EventFactory.isEnabled()) {
                EventFactory.scope.value.launch { ConfigParseCacheSuccessReport() }
            }

            // Update timeoutTimer
            val newtimeoutTimer = Timer()
            // The seconds setting becomes milliseconds, so 3 gives 3000. If it is absent, the wait
            // is 10000 ms.
            val timeoutMilliseconds = config.sdkSettings.liveOpsConnectionTimeout?.let { (it * 1000).toLong() } ?: 10000L
            // A timeout is scheduled only when a cached config exists. Without a cache, nothing
            // here limits the retries.
            newtimeoutTimer.schedule(ConfigTimeoutTask(manager, config), timeoutMilliseconds)
            // Stored so that finishLoad and failLoad can cancel it.
            manager.timeoutTimer = newtimeoutTimer
        }
        
        // Assigned even when null, so hadConfig below reports whether a cache existed.
        manager.cachedConfig = config

        // Obtain segments
        val segments = manager.mergeSegments(segmentation)

        // While loading - Request configuration doing http request on the manager
        while (true) {
            // Update attemptCount
            manager.attemptCount += 1

            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Requesting Configuration - Attempt: ${manager.attemptCount}")

            // Send config request report event.
            if (EventFactory.isEnabled()) {
                EventFactory.scope.value.launch { ConfigRequestReport() }
            }

            // Request config.
            val request = ConfigManager.buildRequest(appKey, segments)
            // Suspends until the HTTP callback delivers a response.
            val response = ConfigManager.sendRequest(request)

            // Parse a config from the response
            config = manager.parseResponse(response)

            // If Load succeded:
            if (config != null) {
                // Apply the configuration
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - LiveOps Configuration Fetched ✅")
                Configs.configure(config)

                // Resolve configuration load
                manager.finishLoad(config, false) // True if the loaded config was from cache
                // Passing false makes finishLoad write this fresh config to the cache file.
                return
            }
            // Else - isLoading and wait
            else if (manager.isStillLoading()) {
                // Send ConfigResponseFailReport event.
                val hadConfig = manager.cachedConfig != null
                if (EventFactory.isEnabled()) {
                    EventFactory.scope.value.launch { ConfigResponseFailReport(hadConfig) }
                }
                // Loading may end while this delay runs, so the check below runs again before the
                // next attempt.
                manager.waitBeforeRetry(response)
            }
            // Loading Completed - Break loop
            if (!manager.isStillLoading()) {
                // Another path ended the load, so no further attempt is made.
                return
            }
        }
    }
}
