package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.FullScreenAd
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import com.velsavio.stubs.MAdsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's start: the host app's LiveOps configuration names AdMob and is served by the servers'
 * stand-in; the app initializes with its key, loads and shows one interstitial (the user taps and
 * closes it on the Google Mobile Ads stand-in) and prints each callback.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = MAdsServer.start()
        server.putConfig("example-key", """{"m_ads_key":"example-key","name":"Default","mediations":{"standard_mediations":[
            {"mediationInfo":{"name":"AdMob","key":"example-admob-app"},"adUnitsPerFormat":{
            "interstitial":{"standard_ad_units":[{"ad_unit_id":"example-interstitial"}]}}}]},"sdk_settings":{}}""")
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        Robolectric.buildActivity(Activity::class.java).setup()

        var started = false
        MAdsSDK.initialize(MAdsSetup.Builder("example-key", DataProtectionPolicyGDPR(true)).build(), object : IMAdsInitializationListener {
            override fun onInitialized() { println("onInitialized - mediation: ${MAdsSDK.getMediationName()}"); started = true }
            override fun onFailedToInitialize(failureReason: InitializationFailure) { println("onFailedToInitialize - ${failureReason.reason}: ${failureReason.message}"); started = true }
        })
        idleUntil { started }

        var dismissed = false
        val handler = MAdsSDK.getInterstitialAdHandler(object : IMediationAdEventListener {
            override fun onAdLoaded(adInfo: MediationAdInfo) = println("onAdLoaded - ${adInfo.adUnitId} from ${adInfo.networkName}")
            override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) = println("onAdLoadFailed - ${adInfo.adUnitId}: $error")
            override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) = println("onAdShown - $entryPointId")
            override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) = println("onAdShowFailed - $entryPointId: $error")
            override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) = println("onAdClicked - $entryPointId")
            override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { println("onAdDismissed - $entryPointId"); dismissed = true }
            override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) =
                println("onAdImpressionRegistered - $entryPointId: ${impressionData.revenue} ${impressionData.currency}")
        })
        handler.loadAd()
        idleUntil { handler.isReady() }
        handler.showAd(AdShowParameters.Builder().setEntryPointId("main_menu").build())
        idleUntil { FullScreenAd.showing != null }
        FullScreenAd.showing?.run { click(); dismiss() }
        idleUntil { dismissed }
        server.stop()
    }
}
