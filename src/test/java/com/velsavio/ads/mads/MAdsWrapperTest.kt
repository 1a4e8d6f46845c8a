package com.velsavio.ads.mads

import com.velsavio.madsandroidsdk.await
import com.velsavio.madsandroidsdk.liveOpsConfig
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.server
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import com.velsavio.stubs.NativeRecorder
import org.json.JSONObject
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

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        NativeRecorder.load()
        NativeRecorder.clear()
    }

    private fun start(key: String, payload: String? = null) = MAdsSDKWrapper.startMAds(
        key, 0, false, 0, false, false, null, null, null, null, payload)

    private fun awaitCall(prefix: String) = await { NativeRecorder.calls().firstOrNull { it.startsWith(prefix) } }

    @Test
    fun startWithAnEmptyKeyFailsWithItsReason() {
        start("")
        assertEquals("onMediationFailedToInitialize(InvalidAppKey - The MAds AppKey has no value)",
            awaitCall("onMediation"))
    }

    @Test
    fun segmentationPayloadKeepsTypesAndIgnoresBadRecords() {
        server.putConfig("segments-key", liveOpsConfig("NoSuchMediation"))
        val payload = listOf("level|i|7", "payer|b|1", "churned|b|0", "spend|d|2.5", "tier|s|gold",
            "odd|x|1", "short|s", "long|s|a|b", "os|s|mine").joinToString("\u001E") { it.replace('|', '\u001F') }

        start("segments-key", payload)

        assertEquals("onMediationFailedToInitialize(InvalidMediation - No mediation configured.)", awaitCall("onMediation"))
        val segments = JSONObject(server.configRequests().last())
        assertEquals(7, segments.get("level"))
        assertEquals(true, segments.get("payer"))
        assertEquals(false, segments.get("churned"))
        assertEquals(2.5, segments.get("spend"))
        assertEquals("gold", segments.get("tier"))
        assertEquals("android", segments.getString("os"))
        listOf("odd", "short", "long").forEach { assertFalse(it, segments.has(it)) }
    }

    @Test
    fun callsBeforeInitReachTheControllerAndFailTheAds() {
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

        assertTrue(MAdsAdsManagementWrapper.loadAd(2))
        assertEquals("onAdLoadFailed(2, , Interstitial - Ad Handler - The MAds SDK has been not initialized.)", awaitCall("onAdLoadFailed"))
        assertTrue(MAdsAdsManagementWrapper.showAd(4, "shop", hashMapOf("token" to "t")))
        assertTrue(awaitCall("onAdShowFailed").startsWith("onAdShowFailed(4, "))
        assertTrue(awaitCall("onAdShowFailed").endsWith(", Ad Handler - No Ad Available to show, shop)"))
    }

    @Test
    fun unknownFormatIdsAreRefused() {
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
