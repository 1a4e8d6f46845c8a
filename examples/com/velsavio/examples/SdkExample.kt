/*
 * Drives the MAds SDK as a host app would, in Robolectric against a local config server. It serves
 * a configuration for "example-app", creates the init provider and an activity, then initializes,
 * loads, shows, clicks and dismisses one interstitial. The listeners set the shared flags `done`
 * and `shown`. `idleUntil` polls those flags while idling the main looper, so each step starts
 * only after the previous callback or a timeout. At the end it waits for the AdSurge SDK to hold
 * two uploaded reports and prints them.
 */
package com.velsavio.examples

import android.app.Activity
import android.os.Looper
import com.adsurge.adn.managers.AdSurgeAdSdk
import com.applovin.mediation.ads.MaxInterstitialAd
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
 * The SDK's start: a host app initializes MAds with a LiveOps configuration naming AppLovin MAX
 * (served by the servers' stand-in), loads and shows one interstitial, and prints each callback.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /**
     * Set by any callback that ends a phase: initialization, load failure, show failure or
     * dismissal.
     */
    private var done = false
    /**
     * Set once the ad shows; if it never does, the final wait for AdSurge reports is skipped.
     */
    private var shown = false

    /**
     * Polls about every 20 ms for up to 10 seconds, idling the main looper each time. A timeout
     * ends the wait silently and the run goes on.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = MAdsServer.start()
        // The configuration is stored under "example-app", the same key `MAdsSetup` uses below.
        server.putConfig("example-app", """{"m_ads_key":"example-app","name":"Default","mediations":{"standard_mediations":[
            {"mediationInfo":{"name":"MAX","key":"max-sdk-key"},"adUnitsPerFormat":{
            "interstitial":{"standard_ad_units":[{"ad_unit_id":"inter-1"}]}}}]},"sdk_settings":{}}""")
        // The provider is created before the activity, matching the order Android uses at app
        // start.
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        Robolectric.buildActivity(Activity::class.java).setup()

        MAdsSDK.initialize(MAdsSetup.Builder("example-app", DataProtectionPolicyGDPR(true)).build(), object : IMAdsInitializationListener {
            override fun onInitialized() { println("onInitialized: ${MAdsSDK.getMediationName()}"); done = true }
            override fun onFailedToInitialize(failureReason: InitializationFailure) { println("onFailedToInitialize: $failureReason"); done = true }
        })
        // Either initialization callback sets `done`, so this returns on success or failure.
        idleUntil { done }

        // Reset here, because `done` is still true from initialization and would end the waits
        // below at once.
        done = false
        val handler = MAdsSDK.getInterstitialAdHandler(object : IMediationAdEventListener {
            // For example, the output looks like "inter-1, NetA, revenue 0.85".
            private fun info(adInfo: MediationAdInfo) = "${adInfo.adUnitId}, ${adInfo.networkName}, revenue ${adInfo.revenue}"
            override fun onAdLoaded(adInfo: MediationAdInfo) = println("onAdLoaded: ${info(adInfo)}")
            // A failed load sets `done`, so the wait for readiness stops early.
            override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { println("onAdLoadFailed: $error"); done = true }
            override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { println("onAdShown: ${info(adInfo)} at $entryPointId"); shown = true }
            override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { println("onAdShowFailed: $error"); done = true }
            override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) = println("onAdClicked: ${info(adInfo)}")
            override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { println("onAdDismissed: ${info(adInfo)}"); done = true }
            override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) =
                println("onAdImpressionRegistered: ${impressionData.revenue} ${impressionData.currency}")
        })
        handler.loadAd()
        // `showAd` is reached after readiness, failure or the 10-second limit.
        idleUntil { handler.isReady() || done }
        // "main_menu" comes back as `entryPointId` in every show-time callback.
        handler.showAd(AdShowParameters.Builder().setEntryPointId("main_menu").build())
        idleUntil { shown || done }
        // The user taps the ad, then closes it.
        MaxInterstitialAd.click()
        // The dismissal reaches `onAdDismissed`, which sets `done` for the next wait.
        MaxInterstitialAd.dismiss()
        idleUntil { done }
        // Waits until the AdSurge SDK holds at least two uploaded entries, or returns at once if
        // the ad never showed.
        idleUntil { AdSurgeAdSdk.getInstance().uploadedInformation.size >= 2 || !shown }
        AdSurgeAdSdk.getInstance().uploadedInformation.forEach { println("AdSurge report: $it") }
        server.stop()
    }
}
