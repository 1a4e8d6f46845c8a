/*
 * Starts the MAds SDK through MAdsSDKWrapper and MAdsAdsManagementWrapper inside Robolectric and
 * checks the callback strings NativeRecorder captures; server supplies the live-ops config each
 * key fetches. setUp resets the MAX switches, the privacy flags and the current manager, and
 * installs MAdsInitProvider. tearDown releases format ids 1, 2, 4 and 5 and waits out loads still
 * in flight, so no callback leaks into the next test. Ids 0, 3, 6 and -1 are refused.
 */
package com.velsavio.ads.mads

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velsavio.madsandroidsdk.await
import com.velsavio.madsandroidsdk.liveOpsConfig
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.server
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import com.velsavio.stubs.NativeRecorder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MAdsWrapperTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        MaxAd.fill = true
        MaxAd.defaultRevenue = 0.001
        AppLovinPrivacySettings.setHasUserConsent(false)
        AppLovinPrivacySettings.setDoNotSell(false)
        // The SDK starts once per process: each test starts it anew.
        MediationController.currentManager = null
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NativeRecorder.load()
        NativeRecorder.clear()
    }

    @After
    fun tearDown() {
        listOf(1, 2, 4, 5).forEach { MAdsAdsManagementWrapper.release(it) }
        // await polls until its block gives non-null, and takeIf { it } makes that happen only
        // once the condition holds.
        await { (!MAdsAdsManagementWrapper.isLoading(2) && !MAdsAdsManagementWrapper.isLoading(4)).takeIf { it } }
        MediationController.currentManager = null
    }

    private fun startMax() {
        server.putConfig("jni-max", liveOpsConfig("MAX"))
        start("jni-max")
        assertEquals("onMediationInitialized()", awaitCall("onMediation"))
        // Clearing drops the init callback, so later firstOrNull checks see only the test's own
        // calls.
        NativeRecorder.clear()
    }

    /** The native calls so far, the ad's request id left out. */
    private fun calls() = NativeRecorder.calls().map { it.replace(Regex("^(\\w+\\(\\d, [^,]*, )[^,]*, "), "$1") }

    /**
     * Only the app key and the segmentation payload vary; every other startMAds argument is held
     * at zero, false or null.
     */
    private fun start(key: String, payload: String? = null) = MAdsSDKWrapper.startMAds(
        key, 0, false, 0, false, false, null, null, null, null, payload)

    /**
     * Searches the raw calls and returns the earliest match, so an older matching line wins over a
     * newer one until the recorder is cleared.
     */
    private fun awaitCall(prefix: String) = await { NativeRecorder.calls().firstOrNull { it.startsWith(prefix) } }

    @Test
    fun startWithAnEmptyKeyFailsWithItsReason() {
        start("")
        assertEquals("onMediationFailedToInitialize(InvalidAppKey - The MAds AppKey has no value)",
            awaitCall("onMediation"))
    }

    @Test
    fun startWithThePolicySetBeforeItInitializesTheMediationThatTheSettingsReach() {
        MAdsSDKWrapper.setDoNotSellDataProtection(true)
        server.putConfig("jni-max", liveOpsConfig("MAX"))
        // The payload is one record, level, type i, value 3, its fields split by U+001F.
        start("jni-max", "level\u001Fi\u001F3")

        assertEquals("onMediationInitialized()", awaitCall("onMediation"))
        assertTrue(MAdsSDKWrapper.isInitialized())
        assertEquals("AppLovin", MAdsSDKWrapper.getMediationName())
        // Do-not-sell set before start reaches AppLovin once it initializes. GDPR consent and the
        // user id set after start reach it at once.
        assertTrue(AppLovinPrivacySettings.isDoNotSell())
        MAdsSDKWrapper.setGDPRDataProtection(true)
        assertTrue(AppLovinPrivacySettings.hasUserConsent())
        val sdk = AppLovinSdk.getInstance(activity)
        MAdsSDKWrapper.setUserId("player-7")
        assertEquals("player-7", sdk.settings.userIdentifier)
        MAdsSDKWrapper.showMediationDebugger()
        await { sdk.isMediationDebuggerShown.takeIf { it } }
    }

    @Test
    fun fullScreenAdsLoadShowAndReportEachEventWithTheirFormatId() {
        startMax()
        assertTrue(MAdsAdsManagementWrapper.loadAd(2))
        // Format 2 is the interstitial. calls() drops the third field, so "onAdLoaded(2,
        // MAX-interstitial, r-1, AppLovin, ...)" reads "onAdLoaded(2, MAX-interstitial, AppLovin,
        // ...)"; its pattern needs a one-digit id first. The revenue 0.001 comes from
        // MaxAd.defaultRevenue and returns as getBestAdValue.
        assertEquals("onAdLoaded(2, MAX-interstitial, AppLovin, MAX-interstitial)", await { calls().firstOrNull() })
        assertTrue(MAdsAdsManagementWrapper.isReady(2))
        assertFalse(MAdsAdsManagementWrapper.isLoading(2))
        assertEquals(0.001, MAdsAdsManagementWrapper.getBestAdValue(2), 0.0)
        assertTrue(MAdsAdsManagementWrapper.showAd(2, "level_end", null))
        awaitCall("onAdImpressionRegistered")
        assertTrue(MAdsAdsManagementWrapper.isShowing(2))
        MaxInterstitialAd.click()
        MaxInterstitialAd.dismiss()
        awaitCall("onAdDismissed")
        // drop(1) skips onAdLoaded. The placement level_end given to showAd is carried into the
        // shown, impression, click and dismiss callbacks.
        assertEquals(listOf("onAdShown(2, MAX-interstitial, AppLovin, MAX-interstitial, level_end, 0.0)",
            "onAdImpressionRegistered(2, MAX-interstitial, AppLovin, MAX-interstitial, USD, 0.001, level_end, 0.0)",
            "onAdClicked(2, MAX-interstitial, AppLovin, MAX-interstitial, level_end)",
            "onAdDismissed(2, MAX-interstitial, AppLovin, MAX-interstitial, level_end)"), calls().drop(1))

        NativeRecorder.clear()
        MAdsAdsManagementWrapper.loadAd(4)
        awaitCall("onAdLoaded(4")
        // Format 4 is rewarded. The reward arrives while the ad shows, before it is dismissed, and
        // carries the shop placement.
        MAdsAdsManagementWrapper.showAd(4, "shop", hashMapOf("token" to "gems-10"))
        assertEquals("onAdRewarded(4, MAX-rewardedVideo, AppLovin, MAX-rewardedVideo, shop)", await { calls().firstOrNull { it.startsWith("onAdRewarded") } })
        MaxRewardedAd.dismiss()
        awaitCall("onAdDismissed(4")
        MAdsAdsManagementWrapper.release(4)
        // Readiness is polled after release rather than asserted at once.
        await { (!MAdsAdsManagementWrapper.isReady(4)).takeIf { it } }
    }

    @Test
    fun bannerAndMrecLoadShowAtTheirPositionHideReportTheirSizeAndAreRemoved() {
        startMax()
        assertTrue(MAdsAdsManagementWrapper.loadBanner(1, 1, 320f))
        assertEquals("onAdLoaded(1, MAX-banner, AppLovin, MAX-banner)", await { calls().firstOrNull() })
        // Position 0 gives TOP_START gravity, and the two offsets become top margin 10 and left
        // margin 20 in the view's FrameLayout params.
        assertTrue(MAdsAdsManagementWrapper.showBanner(1, "hud", 0, 10f, 20f))
        awaitCall("onAdShown(1")
        val view = await { adView() }
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(BannerPosition.TOP_START.gravity, 10, 20), listOf(params.gravity, params.topMargin, params.leftMargin))
        assertTrue(MAdsAdsManagementWrapper.isBannerVisible(1))
        // The banner reports 320 by 50; the MREC of format 5 below reports 300 by 250.
        assertArrayEquals(intArrayOf(320, 50), MAdsAdsManagementWrapper.getBannerSize(1))
        view.click()
        view.expand()
        view.collapse()
        // Click, expand and collapse each report with the hud placement; containsAll ignores their
        // order and any other calls.
        awaitCall("onAdCollapsed")
        assertTrue(calls().containsAll(listOf("onAdClicked(1, MAX-banner, AppLovin, MAX-banner, hud)",
            "onAdExpanded(1, MAX-banner, AppLovin, MAX-banner, hud)", "onAdCollapsed(1, MAX-banner, AppLovin, MAX-banner, hud)")))
        MAdsAdsManagementWrapper.setBannerVisible(1, false)
        await { (!MAdsAdsManagementWrapper.isBannerVisible(1)).takeIf { it } }
        // Hiding is polled, then removal detaches the view from its parent.
        assertTrue(MAdsAdsManagementWrapper.removeBanner(1))
        await { (view.parent == null).takeIf { it } }

        NativeRecorder.clear()
        assertTrue(MAdsAdsManagementWrapper.loadBanner(5, 0, 0f))
        assertEquals("onAdLoaded(5, MAX-mrec, AppLovin, MAX-mrec)", await { calls().firstOrNull() })
        MAdsAdsManagementWrapper.showBanner(5, "menu", 3, 0f, 0f)
        awaitCall("onAdShown(5, MAX-mrec")
        assertArrayEquals(intArrayOf(300, 250), MAdsAdsManagementWrapper.getBannerSize(5))
        assertTrue(MAdsAdsManagementWrapper.removeBanner(5))
    }

    /**
     * Only direct children of the content view are searched. The result is null until the banner
     * view is added, and await retries on null.
     */
    private fun adView() = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<MaxAdView>().firstOrNull()
    }

    @Test
    fun segmentationPayloadKeepsTypesAndIgnoresBadRecords() {
        server.putConfig("segments-key", liveOpsConfig("NoSuchMediation"))
        // Records are joined with U+001E and fields with U+001F. Types i, b, d and s become int,
        // boolean, double and string, with b 1 true and 0 false.
        val payload = listOf("level|i|7", "payer|b|1", "churned|b|0", "spend|d|2.5", "tier|s|gold",
            "odd|x|1", "short|s", "long|s|a|b", "os|s|mine").joinToString("\u001E") { it.replace('|', '\u001F') }

        start("segments-key", payload)

        // An unknown mediation fails init, yet the config request carrying the segments has
        // already reached the server.
        assertEquals("onMediationFailedToInitialize(InvalidMediation - No mediation configured.)", awaitCall("onMediation"))
        val segments = JSONObject(server.configRequests().last())
        assertEquals(7, segments.get("level"))
        assertEquals(true, segments.get("payer"))
        assertEquals(false, segments.get("churned"))
        assertEquals(2.5, segments.get("spend"))
        assertEquals("gold", segments.get("tier"))
        // An os field in the payload does not survive: os is sent as android. Records with type x,
        // with two fields or with four fields are dropped.
        assertEquals("android", segments.getString("os"))
        listOf("odd", "short", "long").forEach { assertFalse(it, segments.has(it)) }
    }

    @Test
    fun callsBeforeInitReachTheControllerAndFailTheAds() {
        // With no manager, the user id and the privacy policies land on MediationController.
        MediationController.currentManager = null
        assertFalse(MAdsSDKWrapper.isInitialized())
        assertEquals("", MAdsSDKWrapper.getMediationName())
        MAdsSDKWrapper.setUserId("player-1")
        MAdsSDKWrapper.setGDPRDataProtection(true)
        assertTrue((MediationController.dataProtectionPolicy as DataProtectionPolicyGDPR).optIn)
        MAdsSDKWrapper.setDoNotSellDataProtection(true)
        assertTrue((MediationController.dataProtectionPolicy as DataProtectionPolicyDoNotSell).optOut)
        assertEquals("player-1", MediationController.userId)
        MAdsSDKWrapper.showMediationDebugger()

        // loadAd still returns true; the failure arrives as a callback with an empty second field.
        assertTrue(MAdsAdsManagementWrapper.loadAd(2))
        assertEquals("onAdLoadFailed(2, , Interstitial - Ad Handler - The MAds SDK has been not initialized.)", awaitCall("onAdLoadFailed"))
        assertTrue(MAdsAdsManagementWrapper.showAd(4, "shop", hashMapOf("token" to "t")))
        // The middle of the show failure line varies, so only its start and end are checked.
        assertTrue(awaitCall("onAdShowFailed").startsWith("onAdShowFailed(4, "))
        assertTrue(awaitCall("onAdShowFailed").endsWith(", Ad Handler - No Ad Available to show, shop)"))
    }

    @Test
    fun unknownFormatIdsAreRefused() {
        // For each refused id every call returns false, 0.0 or an empty size, and no callback is
        // recorded.
        listOf(0, 3, 6, -1).forEach { id ->
            assertFalse(MAdsAdsManagementWrapper.loadAd(id))
            assertFalse(MAdsAdsManagementWrapper.showAd(id, "e", null))
            assertFalse(MAdsAdsManagementWrapper.isLoading(id) || MAdsAdsManagementWrapper.isReady(id) || MAdsAdsManagementWrapper.isShowing(id))
            assertEquals(0.0, MAdsAdsManagementWrapper.getBestAdValue(id), 0.0)
            MAdsAdsManagementWrapper.release(id)
            assertFalse(MAdsAdsManagementWrapper.loadBanner(id, 0, 320f))
            assertFalse(MAdsAdsManagementWrapper.showBanner(id, "e", 0, 0f, 0f))
            assertFalse(MAdsAdsManagementWrapper.isBannerVisible(id))
            assertEquals(0, MAdsAdsManagementWrapper.getBannerSize(id).size)
            MAdsAdsManagementWrapper.setBannerVisible(id, true)
            assertFalse(MAdsAdsManagementWrapper.removeBanner(id))
        }
        assertTrue(NativeRecorder.calls().isEmpty())
    }
}
