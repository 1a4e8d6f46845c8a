/*
 * Sets up the Amazon ads SDK and creates the Amazon banner, interstitial and rewarded wrappers for
 * AdMob requests. initialize is meant to run before any request uses the wrappers. Each factory
 * returns null for a null or empty unit id, so callers get no Amazon ad for that format.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager

class AdMobAmazonManager: AAmazonManager()
{
    override fun initialize(context: Context, amazonKey: String, debugLogs: Boolean, testMode: Boolean) {
        // Registers the key with the context before the MRAID, logging and test settings are
        // applied.
        AdRegistration.getInstance(amazonKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableLogging(debugLogs)
        AdRegistration.enableTesting(testMode)
    }

    override fun getAmazonBannerAd(amazonAdUnitId: String?): AdMobAmazonBanner? {
        // With no unit id there is no banner wrapper, so no Amazon bundle is added to the request.
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AdMobAmazonBanner(amazonAdUnitId)
    }

    override fun getAmazonInterstitialAd(amazonAdUnitId: String?): AdMobAmazonInterstitial? {
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AdMobAmazonInterstitial(amazonAdUnitId)
    }

    override fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): AdMobAmazonRewardedVideo? {
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AdMobAmazonRewardedVideo(amazonAdUnitId)
    }
}
