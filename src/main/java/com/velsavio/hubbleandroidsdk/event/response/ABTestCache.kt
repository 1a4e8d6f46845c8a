/*
 * Loads persisted A/B test data for a key. The stored text is read on the IO dispatcher, then
 * decoded from JSON into a map of string keys to ABTest.
 */
package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.coroutines.DefaultDispatcherProvider
import com.velsavio.hubbleandroidsdk.coroutines.DispatcherProvider
import com.velsavio.hubbleandroidsdk.storage.ContentStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Cache to read AB Test data
 */
class ABTestCache(private val dispatchers: DispatcherProvider){

    val cache = mutableMapOf<String, ABTest>()
    val scope = CoroutineScope(dispatchers.defaultDispatcher())

    /**
     * The no-argument constructor supplies DefaultDispatcherProvider.
     */
    constructor() : this(DefaultDispatcherProvider())

    suspend fun fetchABTests(key: String): Map<String, ABTest>? {
        val text = withContext(dispatchers.ioDispatcher()) {
            ContentStorage.read("HUBBLE_CONTENT_PERSISTENCE_" + key)
        }
        // Any Throwable from decoding, such as malformed JSON, is caught and returned as null.
        return try {
             Json.decodeFromString<MutableMap<String, ABTest>>(text)
        } catch (e: Throwable) {
            null
        }
    }
}
