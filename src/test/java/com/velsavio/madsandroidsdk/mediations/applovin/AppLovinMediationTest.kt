/*
 * Runs the SDK end to end with MAX as its mediation under Robolectric: each test initializes
 * through MAdsSDK against a configuration put on `server`, drives the ad handlers, and checks the
 * lines recorded by Events, the uploads held by AdSurgeAdSdk, the metric events on the server and
 * the settings given to AppLovinSdk. setUp resets the static fill, revenue, bid, reward label,
 * privacy flags and uploads, since these outlive a test. tearDown releases all four handlers and
 * waits for full-screen loads to end before clearing the manager and user id. Every wait goes
 * through await, which repeats its block until it gives a non-null value and returns that value.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.preference.PreferenceManager
import android.util.Size
import android.view.ViewGroup
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration
import com.adsurge.adn.managers.AdSurgeAdSdk
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdRequest
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.await
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.adHandler.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.MRECAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.server
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MAX named by the LiveOps configuration: Amazon on the interstitial and banner units, a post-bid unit per full-screen format. */
private val CONFIG = """{"m_ads_key":"key","name":"Default","mediations":{"standard_mediations":[{"mediationInfo":
    {"name":"MAX","key":"max-key","amazon_publisher_services_app_id":"amazon-key"},"adUnitsPerFormat":{
    "banner":{"standard_ad_units":[{"ad_unit_id":"b1","amazon_publisher_services_banner_uuid":"amz-b1"}]},
    "mrec":{"standard_ad_units":[{"ad_unit_id":"m1"}]},
    "interstitial":{"standard_ad_units":[{"ad_unit_id":"i1","amazon_publisher_services_uuid":"amz-i1"}],
        "post_bid_ad_unit":{"ad_unit_id":"ip","price_floor_percentages":[20]}},
    "rewardedVideo":{"standard_ad_units":[{"ad_unit_id":"r1"}],"post_bid_ad_unit":{"ad_unit_id":"rp","price_floor_percentages":[0]}}}}]},
    "sdk_settings":{}}"""

/** Records every listener event as one line. */
class Events : IMediationAdRewardedVideoEventListener, IMediationAdBannerEventListener {
    /**
     * Listener callbacks add to the list while the test thread polls it, so the list is
     * synchronized.
     */
    val list = java.util.Collections.synchronizedList(mutableListOf<String>())
    /**
     * A loaded line carries unit, network and revenue, so a wait on "loaded i1 AppLovin 0.001"
     * checks all three at once.
     */
    override fun onAdLoaded(adInfo: MediationAdInfo) { list.add("loaded ${adInfo.adUnitId} ${adInfo.networkName} ${adInfo.revenue}") }
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { list.add("failed") }
    /**
     * An empty entry point leaves a trailing space, as in the expected "shown r1 ".
     */
    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { list.add("shown ${adInfo.adUnitId} $entryPointId") }
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { list.add("showFailed$error") }
    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) { list.add("clicked") }
    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { list.add("dismissed") }
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) {
        list.add("impression ${impressionData.revenue} ${impressionData.currency}")
    }
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) { list.add("rewarded ${reward.product} ${reward.amount}") }
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) { list.add("expanded") }
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) { list.add("collapsed") }
    /**
     * Passes once every given line is present, in any order and among other lines; a line expected
     * twice needs a count instead, as the dismissed check does.
     */
    fun waitFor(vararg events: String) = await { list.takeIf { it.containsAll(events.toList()) } }
}

@RunWith(RobolectricTestRunner::class)
class AppLovinMediationTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty event list.
     */
    private val events = Events()
    private lateinit var activity: Activity
    /**
     * Read through a getter so each use sees the list of the current singleton.
     */
    private val uploads get() = AdSurgeAdSdk.getInstance().uploadedInformation

    @Before
    fun setUp() {
        // Every unit fills with revenue 0.001 unless a test changes these switches.
        MaxAd.fill = true
        MaxAd.noFillAdUnitIds.clear()
        MaxAd.defaultRevenue = 0.001
        MaxAd.revenueByAdUnitId.clear()
        DTBAdRequest.fill = true
        DTBAdRequest.bid = 0.0
        MaxRewardedAd.rewardLabel = "coins"
        AppLovinPrivacySettings.setHasUserConsent(false)
        AppLovinPrivacySettings.setDoNotSell(false)
        uploads.clear()
        // The SDK starts once per process: each test starts it anew.
        MediationController.currentManager = null
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Put under "max-app", the key that initialize uses by default.
        server.putConfig("max-app", CONFIG)
    }

    @After
    fun tearDown() {
        // Released so the handlers of the next test start without ads or listeners from this one.
        listOf(InterstitialsAdHandler, RewardedVideosAdHandler, BannersAdHandler, MRECAdHandler).forEach { it.release() }
        // A load still running could report into the next test after the manager is cleared, so
        // both full-screen handlers must be idle first.
        await { (!InterstitialsAdHandler.isLoading() && !RewardedVideosAdHandler.isLoading()).takeIf { it } }
        MediationController.currentManager = null
        MediationController.userId = null
    }

    /**
     * By default the user gives GDPR consent; a failed start puts the failure reason into the
     * assertion message instead of "ok".
     */
    private fun initialize(setup: MAdsSetup.Builder = MAdsSetup.Builder("max-app", DataProtectionPolicyGDPR(true))) {
        var done: String? = null
        MAdsSDK.initialize(setup.build(), object : IMAdsInitializationListener {
            override fun onInitialized() { done = "ok" }
            override fun onFailedToInitialize(failureReason: InitializationFailure) { done = failureReason.toString() }
        })
        assertEquals("ok", await { done })
    }

    /**
     * Waits for the first upload with both the given event_id and ad_unit_id and returns it as a
     * map.
     */
    private fun upload(event: String, adUnitId: String) =
        await { uploads.firstOrNull { it["event_id"] == event && it["ad_unit_id"] == adUnitId } }

    @Test
    fun initializeStartsMaxWithKeySelectiveUnitsPostBidIdsUserAndTestDevice() {
        MAdsSDK.setUserId("user-1")
        initialize(MAdsSetup.Builder("max-app", DataProtectionPolicyGDPR(true)).setTestMode(true).setAdvertisingId("ad-id"))

        val sdk = AppLovinSdk.getInstance(activity)
        val configuration = sdk.initializationConfiguration!!
        assertEquals("max-key", configuration.sdkKey)
        assertEquals(setOf("b1", "m1", "i1", "r1", "ip", "rp"), configuration.adUnitIds.toSet())
        assertEquals(listOf("ad-id"), configuration.testDeviceAdvertisingIds)
        assertEquals(setOf("ip", "rp"), sdk.settings.extraParameters["disable_b2b_ad_unit_ids"]!!.split(",").toSet())
        assertEquals("user-1", sdk.settings.userIdentifier)
        assertTrue(MAdsSDK.isInitialized())
    }

    @Test
    fun interstitialAndRewardedLoadAndShowWithMaxRevenueAndReportToAdSurge() {
        // Units without an entry pay the default 0.001.
        MaxAd.revenueByAdUnitId.putAll(mapOf("ip" to 0.002, "rp" to 0.0005))
        initialize()
        val interstitials = MAdsSDK.getInterstitialAdHandler(events)
        interstitials.loadAd()
        events.waitFor("loaded i1 AppLovin 0.001")
        // The post-bid unit clears its floor (the standard revenue + 20%) and pays the most.
        await { interstitials.getBestAdValue().takeIf { it == 0.002 } }
        // The show takes the best ad, the post-bid ip at 0.002, under entry point "menu".
        interstitials.showAd(AdShowParameters.Builder().setEntryPointId("menu").build())
        events.waitFor("shown ip menu", "impression 0.002 USD")
        MaxInterstitialAd.click()
        MaxInterstitialAd.dismiss()
        events.waitFor("clicked", "dismissed")
        // The AMS uploads name the post-bid unit that was shown: the impression carries its
        // revenue and the click the format as ad_scene.
        assertEquals(0.002, upload("impression", "ip")["revenue"])
        assertEquals("Interstitial", upload("click", "ip")["ad_scene"])

        MaxRewardedAd.rewardLabel = "gems"
        val rewarded = MAdsSDK.getRewardedVideoAdHandler(events)
        rewarded.loadAd()
        // The rewarded post-bid floor is 0%, so 0.001; rp pays 0.0005, below it, so the standard
        // r1 stays the one shown.
        events.waitFor("loaded r1 AppLovin 0.001")
        await { rewarded.isReady().takeIf { it && !rewarded.isLoading() } }
        rewarded.showAd(AdShowParameters.Builder().build())
        events.waitFor("shown r1 ", "impression 0.001 USD", "rewarded gems 1.0")
        MaxRewardedAd.dismiss()
        // One dismissed line comes from the interstitial and one from the rewarded ad.
        await { events.list.count { it == "dismissed" }.takeIf { it == 2 } }
        upload("impression", "r1")
    }

    @Test
    fun postBidFloorReachesMaxInEcpm() {
        // The floor is 0.0012 USD, 1.2 in eCPM: a post-bid ad paying 0.00119 stays out.
        MaxAd.revenueByAdUnitId["ip"] = 0.00119
        initialize()
        val interstitials = MAdsSDK.getInterstitialAdHandler(events)
        interstitials.loadAd()
        events.waitFor("loaded i1 AppLovin 0.001")
        // The post-bid attempt runs after the standard load, so the value is read only once no
        // load is running.
        await { (!interstitials.isLoading()).takeIf { it } }
        // Compared exactly: the best value stays the standard 0.001.
        assertEquals(0.001, interstitials.getBestAdValue(), 0.0)
    }

    @Test
    fun loadEventsCarryTheRequestIdOfTheirLoad() {
        // Two interstitial units, the second with no fill and no retry; every event is sent.
        server.putConfig("max-events", """{"m_ads_key":"key","name":"Default","mediations":{"standard_mediations":[{"mediationInfo":
            {"name":"MAX","key":"max-key"},"adUnitsPerFormat":{"interstitial":{"standard_ad_units":[{"ad_unit_id":"e1"},
            {"ad_unit_id":"e2","standard_retry_limit":0}]}}}]},"sdk_settings":{"datadog_sample_rate":100}}""")
        MaxAd.noFillAdUnitIds.add("e2")
        // Metric events of earlier tests stay on the server, so only those after this count are
        // read.
        val earlier = server.metricEvents().size
        initialize(MAdsSetup.Builder("max-events", DataProtectionPolicyGDPR(true)))
        MAdsSDK.getInterstitialAdHandler(events).loadAd()

        // Only load events of e1 and e2 are kept; four of them mean start and success of e1 and
        // start and failure of e2.
        val loads = await {
            server.metricEvents().drop(earlier).map { JSONObject(it) }
                .filter { it.getString("event").startsWith("mads_load_") && it.optString("ad_unit_id") in setOf("e1", "e2") }
                .takeIf { it.size == 4 }
        }
        fun requestId(event: String, adUnitId: String) =
            loads.single { it.getString("event") == "mads_load_$event" && it.getString("ad_unit_id") == adUnitId }.getString("request_id")
        assertEquals(requestId("start", "e1"), requestId("success", "e1"))
        assertEquals(requestId("start", "e2"), requestId("failure", "e2"))
        // Each unit's load has its own request id, and the failure of e2 still carries one.
        assertNotEquals(requestId("start", "e1"), requestId("start", "e2"))
        assertNotEquals("", requestId("failure", "e2"))
    }

    @Test
    fun bannerAndMrecLoadShowHideShowAgainAndDestroy() {
        initialize()
        val banners = MAdsSDK.getBannerAdHandler(events)
        // An adaptive banner is requested here, yet the size read at the end is the 320 x 50 that
        // the test expects.
        banners.loadAd(BannerLoadParameters.Builder().setBannerSizeType(BannerSizeType.ADAPTIVE).build())
        events.waitFor("loaded b1 AppLovin 0.001")
        banners.showAd(BannerShowParameters.Builder().setEntryPointId("hud").setBannerPosition(BannerPosition.TOP_CENTER_HORIZONTAL).build())
        events.waitFor("shown b1 hud", "impression 0.001 USD")
        val view = adView()
        view.click()
        view.expand()
        view.collapse()
        events.waitFor("clicked", "expanded", "collapsed")
        upload("click", "b1")
        // Hiding then showing again reports a second "shown b1 hud", so the count reaches two.
        banners.setVisible(false)
        await { (!banners.isVisible()).takeIf { it } }
        banners.setVisible(true)
        await { events.list.count { it == "shown b1 hud" }.takeIf { it == 2 } }
        assertEquals(Size(320, 50), banners.getBannerViewSize())
        banners.destroyAd()
        // Destroying the banner takes its view out of the activity.
        await { (view.parent == null).takeIf { it } }

        val mrecs = MAdsSDK.getMRECAdHandler(events)
        mrecs.loadAd(BannerLoadParameters.Builder().setBannerSizeType(BannerSizeType.STANDARD).build())
        events.waitFor("loaded m1 AppLovin 0.001")
        mrecs.showAd(BannerShowParameters.Builder().build())
        events.waitFor("shown m1 ")
        assertEquals(Size(300, 250), mrecs.getBannerViewSize())
        mrecs.destroyAd()
        await { (!mrecs.isActive()).takeIf { it } }
    }

    @Test
    fun adaptiveWidthIsClampedBetweenDefaultAndDisplayWidth() {
        initialize()
        val mrecs = MAdsSDK.getMRECAdHandler(events)
        // The MREC's default width is 300 dp, the display's 320 dp.
        for ((index, sizes) in listOf(200f to 300, 5000f to 320, 310f to 310, 0f to -1).withIndex()) {
            mrecs.loadAd(BannerLoadParameters.Builder().setBannerSizeType(BannerSizeType.ADAPTIVE).setBannerAdaptiveWidth(sizes.first).build())
            // Every load adds one line, loaded or failed, so index + 1 lines mean this round's
            // load has ended.
            await { events.list.size.takeIf { it == index + 1 } }
            assertEquals(sizes.second, adView().configuration!!.adaptiveWidth)
            mrecs.destroyAd()
            // Waits until the view is gone so that adView in the next round finds the new one.
            await { activity.adViews().takeIf { it.isEmpty() } }
        }
    }

    @Test
    fun amazonBidReachesMaxAsLocalExtra() {
        // An Amazon bid of 0.005 beats the MAX revenue of 0.001, so the loaded lines name Amazon
        // at 0.005 on both Amazon units.
        DTBAdRequest.bid = 0.005
        initialize(MAdsSetup.Builder("max-app", DataProtectionPolicyGDPR(true)).setTestMode(true))
        assertTrue(AppLovinMediationManager.amazonManager is com.velsavio.madsandroidsdk.mediations.applovin.amazon.AppLovinAmazonManager)
        assertEquals("amazon-key", AdRegistration.getAppKey())
        assertTrue(AdRegistration.isTestMode())

        MAdsSDK.getInterstitialAdHandler(events).loadAd()
        events.waitFor("loaded i1 Amazon 0.005")
        val banners = MAdsSDK.getBannerAdHandler(events)
        banners.loadAd(BannerLoadParameters.Builder().build())
        events.waitFor("loaded b1 Amazon 0.005")
        banners.showAd(BannerShowParameters.Builder().build())
        events.waitFor("shown b1 ")
    }

    @Test
    fun gdprAndDoNotSellReachMaxAndAdSurge() {
        // The consent management platform gives the AdSurge vendor (1301) its consent.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("IABTCF_VendorConsents", "0".repeat(1300) + "1").commit()
        // The stored string has 1301 characters with its only '1' at index 1300, so a reader of
        // character vendorId - 1 finds consent for vendor 1301 alone.
        initialize()
        assertTrue(AppLovinPrivacySettings.hasUserConsent())
        assertEquals(true, AdSurgePrivacyConfiguration.getUserConsent())

        // Changes made after start reach MAX and AdSurge at once; the later GDPR refusal turns the
        // AdSurge consent off.
        MAdsSDK.setDoNotSellDataProtectionPolicy(true)
        assertTrue(AppLovinPrivacySettings.isDoNotSell())
        assertEquals(true, AdSurgePrivacyConfiguration.getDoNotSell())
        MAdsSDK.setGDPRDataProtectionPolicy(false)
        assertEquals(false, AdSurgePrivacyConfiguration.getUserConsent())
    }

    @Test
    fun showMediationDebuggerOpensMaxDebugger() {
        initialize()
        MAdsSDK.showMediationDebugger()
        await { AppLovinSdk.getInstance(activity).isMediationDebuggerShown.takeIf { it } }
    }

    @Test
    fun amsTraceIdIsTheProcessUuidWithTheRequestIdSuffix() {
        // No initialize is needed: each report goes straight to the helper, one unit per request
        // id shape.
        for ((unit, requestId) in listOf("t1" to "abc@game", "t2" to "abc", "t3" to "abc@")) {
            AppLovinHelper.reportToAms(AmsReport(AmsEventType.Click, requestId, 1L, AdFormat.Banner, unit))
        }
        // A request id without '@' gives the bare process UUID, 36 characters, used as the
        // reference for the others.
        val uuid = upload("click", "t2")["trace_id"] as String
        assertEquals(36, uuid.length)
        // The part from '@' on is kept only when text follows it, so "abc@" gives the bare UUID
        // like "abc".
        assertEquals("$uuid@game", upload("click", "t1")["trace_id"])
        assertEquals(uuid, upload("click", "t3")["trace_id"])
    }

    /**
     * Only MaxAdViews that sit directly in the activity's content view are found.
     */
    private fun Activity.adViews() = findViewById<ViewGroup>(android.R.id.content)!!.let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MaxAdView>()
    }

    /**
     * Waits until a MaxAdView has been added and returns the first one.
     */
    private fun adView() = await { activity.adViews().firstOrNull() }
}
