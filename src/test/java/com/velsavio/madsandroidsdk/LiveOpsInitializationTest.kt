/*
 * Tests SDK initialization against the shared stub LiveOps server. Each test serves a
 * configuration for a key with putConfig, calls MAdsSDK.initialize, and waits for the listener's
 * failure reason while running the main looper. The served configurations name mediations that
 * don't start, so the listener treats success as an error. The tests then check what the SDK
 * fetched, cached in a file, applied to Configs and sent as metric events. The await and
 * liveOpsConfig helpers in this package are also used by other test classes. Configs,
 * ConfigManager state and MediationController are global, so setUp clears the current manager
 * before each test.
 */
package com.velsavio.madsandroidsdk

import android.os.Looper
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.AdUnitsPerFormatSerializer
import com.velsavio.madsandroidsdk.config.ConfigManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.Event
import com.velsavio.madsandroidsdk.events.helper.EventFactory
import com.velsavio.madsandroidsdk.events.models.EventName
import com.velsavio.madsandroidsdk.events.reporter.ReporterRegistry
import com.velsavio.madsandroidsdk.events.reporter.ReporterType
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.stubs.MAdsServer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Declared as a getter, so every read goes through MAdsServer.shared() instead of holding a value
 * captured at class load.
 */
val server: MAdsServer get() = MAdsServer.shared()

/** Waits for a value, running the main looper meanwhile. */
fun <T> await(timeoutMs: Long = 10000, get: () -> T?): T {
    // Polls every 20 ms until get returns non-null. With the default 10000 ms that is at most
    // about 500 polls, after which it throws.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Idling runs whatever the code under test posted to the main thread, so this poll can see
        // the value that work produces.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(20)
    }
    // Reached only when the deadline passes; a null from get is never returned.
    throw AssertionError("Timed out")
}

/** A LiveOps configuration naming [mediation], with one ad unit per format. */
fun liveOpsConfig(mediation: String, sampleRate: Int = 100, timeoutSeconds: Double = 10.0): String {
    // Each format gets one standard unit named "<mediation>-<format>". For example,
    // liveOpsConfig("LevelPlay") gives the banner unit "LevelPlay-banner", which the first test
    // reads back from Configs.
    val formats = listOf("banner", "mrec", "interstitial", "rewardedVideo").joinToString(",") {
        "\"$it\":{\"standard_ad_units\":[{\"ad_unit_id\":\"$mediation-$it\"}]}"
    }
    // The mediation key becomes "<mediation>-app-key". sampleRate and timeoutSeconds go into
    // sdk_settings, so timeoutSeconds = 0.2 serves a 0.2 s connect timeout.
    return """{"m_ads_key":"key","name":"Default","mediations":{"standard_mediations":[{"mediationInfo":
        {"name":"$mediation","key":"$mediation-app-key"},"adUnitsPerFormat":{$formats}}]},
        "sdk_settings":{"datadog_sample_rate":$sampleRate,"live_ops_connect_timeout":$timeoutSeconds}}"""
}

@RunWith(RobolectricTestRunner::class)
class LiveOpsInitializationTest {
    /**
     * Keeps the failure so await can poll it. onInitialized throws because a started mediation
     * would mean the served configuration behaved differently from what these tests expect.
     */
    private class Listener : IMAdsInitializationListener {
        var failure: InitializationFailure? = null
        override fun onInitialized() = throw AssertionError("These configurations name no mediation that starts")
        override fun onFailedToInitialize(failureReason: InitializationFailure) {
            failure = failureReason
        }
    }

    @Before
    fun setUp() {
        // Registers the library's init provider, which is what makes MediationUtils.context
        // non-null, as the first test asserts.
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        server.url()
        // Another test class may have left a mediation initialized
        MediationController.currentManager = null
    }

    /**
     * Initializes with a GDPR policy built with true and returns the reason of the first recorded
     * failure. Gives up with an AssertionError after 10 s.
     */
    private fun initialize(key: String): FailureReason {
        val listener = Listener()
        MAdsSDK.initialize(MAdsSetup.Builder(key, DataProtectionPolicyGDPR(true)).build(), listener)
        return await { listener.failure }.reason
    }

    @Test
    fun initializeFetchesCachesAndAppliesTheConfigurationThenFailsWithoutAdapter() {
        assertNotNull("the library's provider sets the context", MediationUtils.context)
        server.putConfig("levelplay-key", liveOpsConfig("LevelPlay"))

        // The fetch, the cache write and the Configs update checked below all take place even
        // though the start ends in MediationNotAvailable.
        assertEquals(FailureReason.MediationNotAvailable, initialize("levelplay-key"))

        // The body of the last config request is JSON that carries an os field.
        assertTrue(JSONObject(server.configRequests().last()).has("os"))
        assertEquals(listOf("LevelPlay-banner"), Configs.getAllAdUnitIds(AdFormat.Banner))
        assertNotNull(ConfigManager.readCachedConfig("levelplay-key"))
        // A failed start leaves the SDK uninitialized and reports an empty mediation name.
        assertFalse(MAdsSDK.isInitialized())
        assertEquals("", MAdsSDK.getMediationName())
        // The configuration events reach the metrics address as JSON
        val events = await { server.metricEvents().map { JSONObject(it) }.takeIf { e -> e.any { it.getString("event") == "mads_config_response_time" } } }
        // Once the response-time event has arrived, the success event must also be present,
        // carrying the segment name Default from the served configuration.
        assertTrue(events.any { it.getString("event") == "mads_config_response_success" && it.getString("segment_name") == "Default" })
    }

    @Test
    fun failureReasonsBeforeAMediationStarts() {
        // An empty key is reported as InvalidAppKey. A served configuration naming an unknown
        // mediation is reported as InvalidMediation.
        assertEquals(FailureReason.InvalidAppKey, initialize(""))
        server.putConfig("unknown-mediation", liveOpsConfig("NoSuchMediation"))
        assertEquals(FailureReason.InvalidMediation, initialize("unknown-mediation"))
        // A key that makes no valid address ends the load in the fetch's error handler
        assertEquals(FailureReason.LiveOpsConfigurationUnavailable, initialize("no such key"))
    }

    @Test
    fun cachedConfigurationIsUsedWhenLiveOpsDoesNotAnswerInTime() {
        // The 0.2 s connect timeout travels with the configuration. This first initialize fetches
        // the LevelPlay configuration and caches it.
        server.putConfig("cached-key", liveOpsConfig("LevelPlay", timeoutSeconds = 0.2))
        assertEquals(FailureReason.MediationNotAvailable, initialize("cached-key"))
        // The configuration is withdrawn from the stub, and Configs is overwritten with an AdMob
        // configuration. Only the cached file can then bring the LevelPlay units back.
        server.putConfig("cached-key", null)
        Configs.configure(ConfigManager().parseResponse(HttpResponse(200, liveOpsConfig("AdMob")))!!)

        assertEquals(FailureReason.MediationNotAvailable, initialize("cached-key"))

        // Seeing LevelPlay-interstitial shows the cached configuration was applied over the AdMob
        // one.
        assertEquals(listOf("LevelPlay-interstitial"), Configs.getAllAdUnitIds(AdFormat.Interstitial))
    }

    @Test
    fun configurationParsingRejectsBadJsonAndMissingFields() {
        val manager = ConfigManager()
        assertNotNull(manager.parseResponse(HttpResponse(200, liveOpsConfig("AdMob"))))
        // parseResponse returns null in three cases: truncated JSON, a body without the name
        // field, and a response with neither status nor body.
        assertNull(manager.parseResponse(HttpResponse(200, "{\"m_ads_key\":")))
        assertNull(manager.parseResponse(HttpResponse(200, liveOpsConfig("AdMob").replace("\"name\":\"Default\",", ""))))
        assertNull(manager.parseResponse(HttpResponse(null, null)))
        val rewardedVideo = """{"rewardedVideo":{"standard_ad_units":[{"ad_unit_id":"r"}]}}"""
        // The format key rewardedVideo decodes into the rewardedVideo property through
        // AdUnitsPerFormatSerializer.
        assertEquals("r", Json.decodeFromString(AdUnitsPerFormatSerializer, rewardedVideo).rewardedVideo?.standardAdUnits?.single()?.adUnitId)
        // Writes "{" to a file named "mads_config" plus the key "broken". readCachedConfig for
        // that key must then give null rather than throw.
        MediationUtils.context!!.openFileOutput("mads_configbroken", 0).use { it.write("{".toByteArray()) }
        assertNull(ConfigManager.readCachedConfig("broken"))
    }

    @Test
    fun aPostBidMediationKeepsTheStandardUnitsOfItsFormat() {
        // Builds one AdMob mediation entry whose interstitial object holds the given units JSON.
        val mediation = { units: String -> """{"mediationInfo":{"name":"AdMob","key":"k"},"adUnitsPerFormat":{"interstitial":{$units}}}""" }
        Configs.configure(ConfigManager().parseResponse(HttpResponse(200, """{"m_ads_key":"key","name":"Default","mediations":{
            "standard_mediations":[${mediation("\"standard_ad_units\":[{\"ad_unit_id\":\"i1\"}]")}],
            "post_bid_mediations":[${mediation("\"post_bid_ad_unit\":{\"ad_unit_id\":\"ip\"}")}]},"sdk_settings":{}}"""))!!)
        // The post-bid unit ip is listed after the standard unit i1 of the same format.
        assertEquals(listOf("i1", "ip"), Configs.getAllAdUnitIds(AdFormat.Interstitial))
    }

    @Test
    fun eventsAreSentSubjectToTheirSampleRate() {
        // The second createParameters argument is the sample rate: 0 for ImpressionLost and 100
        // for BannerResized, matching the sample_rate field asserted below.
        ReporterRegistry.register("events-key", ReporterType.DataDogEvent)
        ReporterRegistry.routeEvent(Event(EventName.ImpressionLost, EventFactory.createParameters(EventName.ImpressionLost, 0)))
        ReporterRegistry.routeEvent(Event(EventName.BannerResized, EventFactory.createParameters(EventName.BannerResized, 100)))

        // The first metric event to arrive must be the banner one.
        val event = JSONObject(await { server.metricEvents().firstOrNull() })
        assertEquals("mads_banner_resized", event.getString("event"))
        assertEquals(100, event.getInt("sample_rate"))
        assertEquals("android", event.getString("platform"))
        // The sleep gives the rate-0 event time to arrive if it had been sent, so its absence
        // shows it was dropped.
        Thread.sleep(300)
        assertFalse(server.metricEvents().any { it.contains("mads_impression_lost") })
    }
}
