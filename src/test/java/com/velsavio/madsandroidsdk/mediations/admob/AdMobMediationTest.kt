/*
 * Runs the AdMob mediation through MAdsSDK against the MobileAds, FullScreenAd, preloader and
 * AdRegistration classes on this test classpath. The tests set and read their fields, such as
 * MobileAds.fill, lastRequest and FullScreenAd.showing. start serves an AdMob configuration for a
 * key on the shared stub server and initializes the SDK, waiting for success. Tests then load and
 * show formats and compare AdEvents lines, or inspect the request configuration and the extras
 * AdMob received. setUp resets this global state and tearDown releases all four handlers. A few
 * tests call AdMobUtils or the ad classes directly without initializing.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.AdRegistration
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.R
import com.velsavio.madsandroidsdk.await
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.adHandler.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.MRECAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.mediations.admob.amazon.AdMobAmazonManager
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.server
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Records every ad event as one line. */
class AdEvents : IMediationAdBannerEventListener, IMediationAdRewardedVideoEventListener {
    /**
     * Synchronized, so callbacks can add lines while a test polls them.
     */
    val lines: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf<String>())
    /**
     * Records the network name, not the unit, so fills read "loaded AdMob".
     */
    override fun onAdLoaded(adInfo: MediationAdInfo) { lines.add("loaded ${adInfo.networkName}") }
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { lines.add("failed") }
    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { lines.add("shown $entryPointId") }
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { lines.add("showFailed") }
    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) { lines.add("clicked $entryPointId") }
    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { lines.add("dismissed $entryPointId") }
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) {
        lines.add("impression ${impressionData.revenue} ${impressionData.currency} $entryPointId")
    }
    /**
     * For example, "rewarded Reward 1.0 shop" gives product, amount and entry point.
     */
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) { lines.add("rewarded ${reward.product} ${reward.amount} $entryPointId") }
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {}
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {}
}

@RunWith(RobolectricTestRunner::class)
class AdMobMediationTest {
    private val events = AdEvents()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resets globals a previous test may have changed: the current and Amazon managers, the
        // rdp flag, the showing ad, fill, and the request configuration.
        MediationController.currentManager = null
        AdMobMediationManager.amazonManager = null
        AdMobConsent.rdpEnabled = null
        FullScreenAd.showing = null
        MobileAds.fill = true
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
    }

    @After
    fun tearDown() {
        listOf(InterstitialsAdHandler, RewardedVideosAdHandler, BannersAdHandler, MRECAdHandler).forEach { it.release() }
        // Idles once so work queued by the releases runs before the manager is cleared.
        shadowOf(Looper.getMainLooper()).idle()
        MediationController.currentManager = null
    }

    /** Serves a configuration naming AdMob, one unit per format with the fields [unit], and initializes with it. */
    private fun start(key: String, unit: String = "\"admob_preload_buffer_size\":0", amazonAppId: String = "",
                      policy: DataProtectionPolicy = DataProtectionPolicyGDPR(true), setup: MAdsSetup.Builder.() -> Unit = {}) {
        // Each format gets one unit "<key>-<format>" with the fields in unit. By default that is a
        // preload buffer of 0, so loads go straight to a request.
        val formats = listOf("banner", "mrec", "interstitial", "rewardedVideo").joinToString(",") {
            "\"$it\":{\"standard_ad_units\":[{\"ad_unit_id\":\"$key-$it\",$unit}]}"
        }
        // amazonAppId is spliced into mediationInfo right after the key, so a non-empty value must
        // begin with a comma.
        server.putConfig(key, """{"m_ads_key":"$key","name":"Default","mediations":{"standard_mediations":[{"mediationInfo":
            {"name":"AdMob","key":"app"$amazonAppId},"adUnitsPerFormat":{$formats}}]},"sdk_settings":{}}""")
        var initialized = false
        // A failed start throws from the listener. Success sets initialized, and await polls it:
        // takeIf gives null until it is true.
        MAdsSDK.initialize(MAdsSetup.Builder(key, policy).apply(setup).build(), object : IMAdsInitializationListener {
            override fun onInitialized() { initialized = true }
            override fun onFailedToInitialize(failureReason: InitializationFailure) = throw AssertionError(failureReason.message)
        })
        await { initialized.takeIf { it } }
    }

    /**
     * Waits for at least count lines and returns a copy, so later events can't change the list
     * being compared.
     */
    private fun awaitEvents(count: Int) = await { events.lines.takeIf { it.size >= count } }.toList()

    @Test
    fun initializeStartsAdMobThroughMobileAds() {
        start("admob-init")
        assertTrue(MAdsSDK.isInitialized())
        assertEquals("AdMob", MAdsSDK.getMediationName())
    }

    @Test
    fun interstitialLoadsAndShowsWithThePaidEventRevenue() {
        start("admob-interstitial")
        val handler = MAdsSDK.getInterstitialAdHandler(events)
        handler.loadAd()
        awaitEvents(1)
        handler.showAd(AdShowParameters.Builder().setEntryPointId("menu").build())
        // Once FullScreenAd.showing is set, clicking and dismissing it produce the remaining
        // lines.
        await { FullScreenAd.showing }.run { click(); dismiss() }
        // Each show reports one 1.5 USD impression at the entry point, between "shown" and the
        // click.
        assertEquals(listOf("loaded AdMob", "shown menu", "impression 1.5 USD menu", "clicked menu", "dismissed menu"), awaitEvents(5))
    }

    @Test
    fun rewardedLoadsAndShowsWithTheReward() {
        start("admob-rewarded")
        val handler = MAdsSDK.getRewardedVideoAdHandler(events)
        handler.loadAd()
        awaitEvents(1)
        handler.showAd(AdShowParameters.Builder().setEntryPointId("shop").build())
        await { FullScreenAd.showing }.dismiss()
        // Dismissal alone is enough here; the reward line comes before the dismissal, with no
        // click.
        assertEquals(listOf("loaded AdMob", "shown shop", "impression 1.5 USD shop", "rewarded Reward 1.0 shop", "dismissed shop"), awaitEvents(5))
    }

    @Test
    fun bannerAndMrecLoadShowAtAPositionHideShowAgainAndDestroy() {
        start("admob-banners")
        // Each handler maps to the id of the container it places its view in.
        val handlers = mapOf<IBaseBannerAdHandler, Int>(MAdsSDK.getBannerAdHandler(events) to R.id.banner_view, MAdsSDK.getMRECAdHandler(events) to R.id.mrec_view)
        for ((handler, viewId) in handlers) {
            // Lines are cleared for each handler so its sequence is compared alone.
            events.lines.clear()
            handler.loadAd(BannerLoadParameters())
            awaitEvents(1)
            handler.showAd(BannerShowParameters.Builder().setEntryPointId("game").setBannerPosition(BannerPosition.TOP_CENTER_HORIZONTAL).build())
            await { handler.isVisible().takeIf { it } }
            val container = activity.findViewById<FrameLayout>(viewId)!!
            // TOP_CENTER_HORIZONTAL becomes top and center-horizontal gravity on the container.
            assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (container.layoutParams as FrameLayout.LayoutParams).gravity)
            handler.setVisible(false)
            await { handler.isVisible().takeIf { !it } }
            handler.setVisible(true)
            await { handler.isVisible().takeIf { it } }
            handler.destroyAd()
            // Destroying removes the container from the activity, not just its visibility.
            await { (!handler.isActive() && activity.findViewById<FrameLayout>(viewId) == null).takeIf { it } }
            // Showing again after hiding adds a "shown" line but no second impression.
            assertEquals(listOf("loaded AdMob", "shown game", "impression 1.5 USD game", "shown game"), events.lines)
        }
    }

    @Test
    fun preloadedInterstitialAndRewardedComeFromThePreloader() {
        // A buffer size of 1 makes the SDK fill the interstitial and rewarded preloaders at start.
        start("admob-preload", "\"admob_preload_buffer_size\":1")
        await { (InterstitialAdPreloader.isAdAvailable("admob-preload-interstitial") && RewardedAdPreloader.isAdAvailable("admob-preload-rewardedVideo")).takeIf { it } }
        // A direct request would now fail
        MobileAds.fill = false
        MAdsSDK.getInterstitialAdHandler(events).loadAd()
        MAdsSDK.getRewardedVideoAdHandler(events).loadAd()
        // Both loads succeed with fill off, so they were served from the preloaders.
        assertEquals(listOf("loaded AdMob", "loaded AdMob"), awaitEvents(2))
    }

    @Test
    fun amazonManagerIsFoundByClassNameAndItsBidExtrasRideOnTheRequests() {
        // Slot uuids are set on every unit and the app id on mediationInfo. This start must create
        // an AdMobAmazonManager and register the app key.
        start("admob-amazon", "\"admob_preload_buffer_size\":0,\"amazon_publisher_services_uuid\":\"aps-full\",\"amazon_publisher_services_banner_uuid\":\"aps-banner\"",
            ",\"amazon_publisher_services_app_id\":\"aps-key\"")
        assertTrue(AdMobMediationManager.amazonManager is AdMobAmazonManager)
        assertEquals("aps-key", AdRegistration.getAppKey())
        MAdsSDK.getRewardedVideoAdHandler(events).loadAd()
        awaitEvents(1)
        // The rewarded request carries the full-screen slot in the APS custom event extras.
        assertEquals("aps-full", MobileAds.lastRequest.getNetworkExtrasBundle(APSAdMobCustomEvent::class.java).getString("slot_uuid"))
        MAdsSDK.getBannerAdHandler(events).loadAd(BannerLoadParameters())
        awaitEvents(2)
        val banner = MobileAds.lastRequest.getNetworkExtrasBundle(APSAdMobCustomEvent::class.java)
        // The banner request carries the banner slot and a 320 by 50 size.
        assertEquals(listOf("aps-banner", 320, 50), listOf(banner.getString("slot_uuid"), banner.getInt("width"), banner.getInt("height")))
    }

    @Test
    fun privacySettingsReachTheRequestConfigurationAndTheRdpExtra() {
        start("admob-children") { setChildrenPrivacyProtection(true).setContentRating(ContentRating.PG) }
        MobileAds.getRequestConfiguration().run {
            // Children protection under GDPR tags under-age of consent and forces rating G
            assertEquals(listOf<Any>(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, "G"), listOf(tagForUnderAgeOfConsent, maxAdContentRating))
        }
        // Cleared so the second start runs a new initialization with other privacy settings.
        MediationController.currentManager = null
        start("admob-do-not-sell", policy = DataProtectionPolicyDoNotSell(true)) { setChildrenPrivacyProtection(false).setContentRating(ContentRating.T) }
        MobileAds.getRequestConfiguration().run {
            // With children protection off under do-not-sell, child-directed treatment is false
            // and rating T is kept.
            assertEquals(listOf<Any>(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, "T"), listOf(tagForChildDirectedTreatment, maxAdContentRating))
        }
        MAdsSDK.getInterstitialAdHandler(events).loadAd()
        awaitEvents(1)
        // A do-not-sell policy created with true adds rdp = 1 to the AdMob extras.
        assertEquals(1, MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java).getInt("rdp"))
        // A GDPR policy set afterwards drops the restricted processing extra
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        MAdsSDK.getRewardedVideoAdHandler(events).loadAd()
        awaitEvents(2)
        assertFalse(MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java).containsKey("rdp"))
    }

    @Test
    fun testModeSetsTheHashedTestDeviceId() {
        start("admob-test-mode") { setTestMode(true).setAndroidId("android-id").setAdvertisingId("ad-id") }
        // Test mode adds exactly one hashed id to the request configuration, computed by
        // AdMobUtils from the ids given to the builder.
        assertEquals(listOf("B9A2267642DFB95F7C8BEC62EAAAFE5A"), MobileAds.getRequestConfiguration().testDeviceIds)
    }

    @Test
    fun mediationDebuggerOpensTheAdInspector() {
        start("admob-debugger")
        // The open count is global, so the test waits for exactly one more open.
        val opens = MobileAds.adInspectorOpens
        MAdsSDK.showMediationDebugger()
        await { (MobileAds.adInspectorOpens == opens + 1).takeIf { it } }
    }

    @Test
    fun adaptiveBannerWidthIsClampedBetweenTheDefaultWidthAndTheScreen() {
        // An MREC's default width, 300 dp, is below the screen's
        val mrec = AdMobMrecAd("clamp", events)
        // Screen width in dp, the upper bound of the clamp.
        val screen = BannerUtils.pxToDp(BannerUtils.getDisplayWidthInPixels())
        // Converts the computed pixel width back to dp for an adaptive MREC of the requested
        // width.
        val width = { dp: Float -> BannerUtils.pxToDp(mrec.getCalculatedBannerSizeInPixels(activity,
            BannerLoadParameters.Builder().setBannerSizeType(BannerSizeType.ADAPTIVE).setBannerAdaptiveWidth(dp).build()).width) }
        // 200 dp is raised to 300, 309.6 comes back as 310, a width past the screen is cut to the
        // screen, and 0 gives the screen width.
        assertEquals(listOf(300, 310, screen, screen), listOf(width(200f), width(309.6f), width(screen + 100f), width(0f)))
    }

    @Test
    fun networkNameOfAmazonAdaptersIsAmazon() {
        val ad = AdMobInterstitialAd("names", events)
        // ResponseInfo is built from an adapter class name. The Amazon adapter class yields
        // "Amazon" and the AdMob adapter yields "AdMob".
        val name = { adapter: String -> AdMobUtils.createMediationAdInfo(ad, ResponseInfo(adapter)).networkName }
        assertEquals(listOf("Amazon", "AdMob"), listOf(name("com.amazon.admob_adapter.APSAdMobCustomEvent"), name("com.google.ads.mediation.admob.AdMobAdapter")))
    }

    @Test
    fun md5TestDeviceIdFallsBackToTheSecondIdOnlyWhenTheFirstIsNull() {
        // A null first id falls back to the second. An empty first id gives null instead of
        // falling back, and two nulls give null.
        assertEquals("81BC16F7072B86710D03C59012835E96", AdMobUtils.md5TestDeviceId(null, "ad-id"))
        assertNull(AdMobUtils.md5TestDeviceId("", "ad-id"))
        assertNull(AdMobUtils.md5TestDeviceId(null, null))
    }

    @Test
    fun preloadWaitEndsAtThePreloadTimeout() {
        // The preloader is exhausted before the load waits, so only the 0.5 s preload timeout ends the wait (the load timeout is 30 s)
        MobileAds.fill = false
        // Setting standard_retry_limit to 0 means a single load, so exactly one "failed" line is
        // expected.
        start("admob-preload-timeout", "\"admob_preload_buffer_size\":1,\"admob_preload_wait_timeout\":0.5,\"standard_retry_limit\":0")
        val started = System.currentTimeMillis()
        MAdsSDK.getInterstitialAdHandler(events).loadAd()
        assertEquals(listOf("failed"), awaitEvents(1))
        // The elapsed time is at least the 0.5 s preload timeout, and well under the 30 s load
        // timeout.
        assertTrue(System.currentTimeMillis() - started in 500 until 10000)
    }
}
