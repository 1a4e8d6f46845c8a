/*
 * Drives the SDK's interstitial, MREC and banner handlers through a fake mediation, TestManager,
 * whose ads answer from maps the tests fill in. setUp writes a LiveOps configuration straight into
 * Configs, sets an activity as context, and makes TestManager the current, initialized manager.
 * Recorder turns each listener callback into a line, and TestManager.loads counts loads per unit.
 * The tests compare these with the order, retries and floors the handlers should produce. waitFor
 * idles the main looper between polls so callbacks posted there run. tearDown releases every
 * handler and waits until each has run a counting block queued after its release.
 */
package com.velsavio.madsandroidsdk.base

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Size
import android.view.View
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.MRECAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.BannersAdHandler
import com.velsavio.madsandroidsdk.base.features.BaseAdLoadQueue
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBannerV2
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.LiveOpsConfig
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A network ad whose fill and revenue come from [TestManager.fills] (NaN: no answer); showing plays the user. */
class TestAd(id: String, listener: IMediationAdEventListener) : AMediationAdInterstitial(id, listener) {
    /**
     * Backs isMediationAdReady. A fill sets it, and a show or destroy clears it.
     */
    private var loaded = false
    val floors = mutableListOf<Double>()
    override fun getMediationManager() = TestManager
    override fun isMediationAdReady() = loaded
    /**
     * Records the unit, then checks fills. NaN returns with no callback, so the handler's timeout
     * has to end the load. A number fills at that revenue with placement "p-<unit>". No entry
     * reports "no fill".
     */
    override suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters) {
        TestManager.loads.add(adUnitId)
        val revenue = TestManager.fills[adUnitId]
        if (revenue?.isNaN() == true) return
        loaded = revenue != null
        if (revenue != null) onAdLoaded(MediationAdInfo(this, "TestNet", "p-$adUnitId", revenue))
        else onAdLoadFailed(MediationAdInfo(this), "no fill")
    }
    /**
     * Plays a whole show in sequence: shown, a 0.7 USD impression, a click, then dismissal. The
     * Recorder sees them in that order.
     */
    override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) {
        onAdShown(currentLoadedAdInfo)
        onAdImpressionRegistered(MediationAdInfo(this, "TestNet"), "USD", 0.7)
        onAdClicked(currentLoadedAdInfo)
        // Cleared before the dismissal callback, so the ad is no longer ready when the handler
        // handles it.
        loaded = false
        onAdDismissed(currentLoadedAdInfo)
    }
    override suspend fun mediationDestroyAd() { loaded = false }
    /**
     * Keeps each floor the handler sets, which the post-bid test reads in order.
     */
    override fun mediationSetPostBidFloorFromRevenue(amount: Double) { floors.add(amount) }
}

/** A banner of the view-keeping base, as AppLovin's banners are. */
class TestBanner(id: String, listener: IMediationAdBannerEventListener) : ABaseMediationAdBannerV2(id, listener), IMediationAdBanner {
    private var view: View? = null
    override fun getMediationManager() = TestManager
    override fun getBannerView() = view
    override fun destroyBannerAd() { view = null }
    override fun getCalculatedBannerSizeInPixels(activity: Activity, bannerLoadParameters: BannerLoadParameters) = Size(100, 50)
    override fun instantiateAndPrepareBannerView(activity: Activity, loadParameters: BannerLoadParameters) = View(activity).also { view = it }
    /**
     * Reports a fill at once with a plain MediationAdInfo.
     */
    override fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters) = onAdLoaded(MediationAdInfo(this))
    override fun setRefreshTimeInSeconds(refreshTimeInSeconds: Int) {}
    override fun startAutoRefresh() {}
    override fun stopAutoRefresh() {}
}

/** An MREC of the container base, as AdMob's banners are. */
class TestMrec(id: String, listener: IMediationAdBannerEventListener) : AMediationAdMREC(id, listener) {
    override var bannerView: View? = null
    override fun getMediationManager() = TestManager
    override fun destroyBannerAd() { bannerView = null }
    override fun getCalculatedBannerSizeInPixels(activity: Activity, bannerLoadParameters: BannerLoadParameters) = Size(300, 250)
    override fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters) {
        // Unlike TestBanner, adds its own view to the activity with addViewToActivity before
        // reporting the fill.
        bannerView = View(activity).also { addViewToActivity(activity, it, loadParameters) }
        onAdLoaded(MediationAdInfo(this))
    }
    override fun setRefreshTimeInSeconds(time: Int) {}
    override fun startAutoRefresh() {}
    override fun stopAutoRefresh() {}
}

/**
 * A global fake reporting Mediation.AdMob. setUp clears fills and loads, but ads keeps the last
 * TestAd made for each unit.
 */
object TestManager : AMediationManager() {
    override val mediation = Mediation.AdMob
    override val version = "test"
    /**
     * Maps unit id to revenue: a number fills at that revenue, NaN leaves the load unanswered, and
     * a missing entry means no fill.
     */
    val fills = mutableMapOf<String, Double>()
    /**
     * Copy-on-write, so tests can read the list while loads are appended.
     */
    val loads = java.util.concurrent.CopyOnWriteArrayList<String>()
    val ads = mutableMapOf<String, TestAd>()
    override fun createMediationBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) = TestBanner(adUnitId, adEventListener)
    /**
     * Stores each interstitial it creates, so a test can reach the post-bid ad's floors.
     */
    override fun createMediationInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) = TestAd(adUnitId, adEventListener).also { ads[adUnitId] = it }
    override fun createMediationMRECAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) = TestMrec(adUnitId, adEventListener)
    override fun createMediationRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener) = throw UnsupportedOperationException()
    override fun getMediationTestDeviceId(initParameters: MediationInitParameters) = ""
    override suspend fun initMediation(context: Context, parameters: MediationInitParameters) = mediationInitializationSuccess()
    override fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean) {}
    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {}
    override fun setMediationLoggingDebug(enabled: Boolean) {}
    override fun setMediationSegments(segmentName: String, segments: Map<*, *>) {}
    override fun setMediationTestMode(deviceId: String) {}
    override fun setMediationUserId(userId: String) {}
    override fun showMediationDebugger() {}
    override fun validateMediationInitParameters(initParameters: MediationInitParameters) = true
}

/** Records every listener event as one line. */
class Recorder : IMediationAdBannerEventListener {
    /**
     * Copy-on-write, so waitFor can poll the list while callbacks add to it.
     */
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    override fun onAdLoaded(adInfo: MediationAdInfo) { events.add("loaded ${adInfo.adUnitId}") }
    /**
     * The failure line names no unit, so one "failed" line stands for a whole load.
     */
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { events.add("failed") }
    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { events.add("shown ${adInfo.adUnitId} $entryPointId") }
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { events.add("showFailed $entryPointId") }
    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) { events.add("clicked $entryPointId") }
    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { events.add("dismissed $entryPointId") }
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) {
        events.add("impression ${impressionData.revenue} ${impressionData.currency} $entryPointId")
    }
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {}
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {}
}

@RunWith(RobolectricTestRunner::class)
class AdLifeCycleTest {
    private val recorder = Recorder()

    /**
     * Unlike await, this fails through assertTrue after 10 s. It also idles once more after the
     * condition holds, so callbacks queued at that moment still run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("Timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Interstitial units a, b, c (whose loads time out after 0.3 s) and post-bid unit p; one MREC and one banner unit. */
    @Before
    fun setUp() {
        // Turns ids into unit objects; for example, [a, b] becomes
        // {"ad_unit_id":"a"},{"ad_unit_id":"b"}.
        val units = { ids: List<String> -> ids.joinToString(",") { "{\"ad_unit_id\":\"$it\"}" } }
        // Decoded directly into Configs with no server fetch, so the handlers read these units.
        Configs.configure(Json.decodeFromString(LiveOpsConfig.serializer(), """{"m_ads_key":"k","name":"Default",
            "mediations":{"standard_mediations":[{"mediationInfo":{"name":"admob","key":"app"},"adUnitsPerFormat":{
            "interstitial":{"standard_ad_units":[${units(listOf("a", "b"))},{"ad_unit_id":"c","load_timeout":0.3}],"post_bid_ad_unit":{"ad_unit_id":"p"}},
            "mrec":{"standard_ad_units":[${units(listOf("m"))}]},"banner":{"standard_ad_units":[${units(listOf("n"))}]}}}]},
            "sdk_settings":{}}"""))
        // A started activity serves both as context and as the host of banner views.
        MediationUtils.setContext(Robolectric.buildActivity(Activity::class.java).setup().get())
        MediationController.currentManager = TestManager
        // Called here in place of MAdsSDK.initialize.
        TestManager.mediationInitializationSuccess()
        // Both collections are global, so they are emptied for each test.
        TestManager.fills.clear()
        TestManager.loads.clear()
    }

    @After
    fun tearDown() {
        // A handler runs its blocks one at a time in order, so each count comes after its release.
        val released = java.util.concurrent.atomic.AtomicInteger()
        listOf(InterstitialsAdHandler, MRECAdHandler, BannersAdHandler).forEach { it.release(); it.singleTaskBlock { released.incrementAndGet() } }
        waitFor { released.get() == 3 }
        // Clears the global manager for later test classes.
        MediationController.currentManager = null
    }

    @Test
    fun loadReportsFirstSuccessAndShowPicksBestRevenueWithEntryPoint() {
        // Every unit fills; a answers first, and b and c tie at 0.8.
        TestManager.fills.putAll(mapOf("a" to 0.5, "b" to 0.8, "c" to 0.8, "p" to 0.1))
        val handler = MAdsSDK.getInterstitialAdHandler(recorder)
        handler.loadAd()
        waitFor { recorder.events.isNotEmpty() && !handler.isLoading() }
        // Only the first fill reaches the listener, although b and c also fill.
        assertEquals(listOf("loaded a"), recorder.events)
        // Ties go to the earlier unit: b, not c.
        assertEquals(0.8, handler.getBestAdValue(), 0.0)
        // The entry point "menu" is passed on to every callback of the show.
        handler.showAd(AdShowParameters.Builder().setEntryPointId("menu").build())
        waitFor { recorder.events.size == 5 }
        assertEquals(listOf("shown b menu", "impression 0.7 USD menu", "clicked menu", "dismissed menu"), recorder.events.drop(1))
        // After b is shown the best value is still 0.8, which c also holds.
        assertEquals(0.8, handler.getBestAdValue(), 0.0)
    }

    @Test
    fun failureIsReportedOnceAfterEveryUnitAndItsRetries() {
        val handler = MAdsSDK.getInterstitialAdHandler(recorder)
        // fills is empty, so every unit reports no fill. The sleep and idle below check that no
        // second "failed" follows.
        handler.loadAd()
        waitFor { recorder.events.isNotEmpty() && !handler.isLoading() }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("failed"), recorder.events)
        // Standard units: one load and 3 retries each. The post-bid unit has no floor base, so
        // it never retries.
        assertEquals(mapOf("a" to 4, "b" to 4, "c" to 4, "p" to 1), TestManager.loads.groupingBy { it }.eachCount())
    }

    @Test
    fun unansweredLoadFailsAtTheTimeoutAndIsRetried() {
        // b has no fill, and c never answers. Each c load ends at its 0.3 s load_timeout, so with
        // 3 retries c is loaded 4 times.
        TestManager.fills.putAll(mapOf("a" to 1.0, "c" to Double.NaN))
        val handler = MAdsSDK.getInterstitialAdHandler(recorder)
        handler.loadAd()
        waitFor { recorder.events.isNotEmpty() && !handler.isLoading() }
        assertEquals(listOf("loaded a"), recorder.events)
        assertEquals(4, TestManager.loads.count { it == "c" })
    }

    @Test
    fun postBidFloorRisesFromTheBestStandardRevenueAndEachPercentageIsTriedOnce() {
        // a at 2.0 is the best standard revenue and becomes the floor base. p has no fill, so each
        // floor fails and the next percentage is tried.
        TestManager.fills.putAll(mapOf("a" to 2.0, "b" to 1.0))
        val handler = MAdsSDK.getInterstitialAdHandler(recorder)
        handler.loadAd()
        waitFor { TestManager.loads.count { it == "p" } == 4 && !handler.isLoading() }
        // Default percentages 30, 20, 10, 5 over the base 2.0.
        assertEquals(listOf(2.6, 2.4, 2.2, 2.1), TestManager.ads.getValue("p").floors.map { Math.round(it * 100) / 100.0 })
        // Only a's fill reaches the listener; the failed post-bid tries add no line.
        assertEquals(listOf("loaded a"), recorder.events)
    }

    @Test
    fun loadQueueRunsOneAtATimeWithHighPriorityFirst() {
        val ran = mutableListOf<String>()
        // The queue is global, so it is reset before and after.
        BaseAdLoadQueue.resetAllLoadQueue()
        BaseAdLoadQueue.enqueueLoadProcess(AdFormat.Interstitial, false) { ran.add("first") }
        BaseAdLoadQueue.enqueueLoadProcess(AdFormat.Interstitial, false) { ran.add("normal") }
        BaseAdLoadQueue.enqueueLoadProcess(AdFormat.Interstitial, true) { ran.add("high") }
        BaseAdLoadQueue.enqueueLoadProcess(AdFormat.Banner, false) { ran.add("banner") }
        // Only one process runs at a time, across formats too. The banner entry waits behind the
        // interstitials and still hasn't run at the end.
        assertEquals(listOf("first"), ran)
        // Each release of the running interstitial starts the next one. The high-priority entry,
        // though enqueued later, runs before the normal one.
        BaseAdLoadQueue.releaseLoadProcess(AdFormat.Interstitial)
        BaseAdLoadQueue.releaseLoadProcess(AdFormat.Interstitial)
        assertEquals(listOf("first", "high", "normal"), ran)
        BaseAdLoadQueue.resetAllLoadQueue()
    }

    /**
     * Shared by the MREC and banner tests: load, show at "game", hide, show again, destroy, then
     * show with nothing loaded. Each step waits on visibility or on the number of Recorder lines.
     */
    private fun showHideAndShowAgain(handler: IBaseBannerAdHandler, unit: String) {
        handler.loadAd(BannerLoadParameters())
        waitFor { recorder.events.isNotEmpty() }
        handler.showAd(BannerShowParameters.Builder().setEntryPointId("game").build())
        waitFor { handler.isVisible() && recorder.events.size == 2 }
        handler.setVisible(false)
        waitFor { !handler.isVisible() }
        // Hiding leaves the ad loaded and active; it only stops the showing state.
        assertTrue(handler.isActive() && handler.isReady() && !handler.isShowing())
        handler.setVisible(true)
        // Showing again after hiding reports a second "shown" line for the same unit.
        waitFor { handler.isVisible() && recorder.events.size == 3 }
        assertEquals(listOf("loaded $unit", "shown $unit game", "shown $unit game"), recorder.events)
        handler.destroyAd()
        waitFor { !handler.isVisible() }
        // Destroying makes the handler inactive, which the next show then relies on.
        assertFalse(handler.isActive())
        // A show with nothing loaded fails at its own entry point
        handler.showAd(BannerShowParameters.Builder().setEntryPointId("shop").build())
        waitFor { recorder.events.size == 4 }
        assertEquals("showFailed shop", recorder.events.last())
    }

    @Test
    fun mrecHandlerServesContainerBannerUnits() = showHideAndShowAgain(MAdsSDK.getMRECAdHandler(recorder), "m")

    @Test
    fun bannerHandlerServesViewBannerUnits() = showHideAndShowAgain(MAdsSDK.getBannerAdHandler(recorder), "n")
}
