/*
 * Sets up the Amazon SDK and hands out per-format Amazon ad objects for MAX. initialize registers
 * the app key and applies MRAID, logging and test settings; each factory method returns a new ad
 * object for a non-empty unit id.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager

class AppLovinAmazonManager: AAmazonManager() {

    override fun initialize(context: Context, amazonKey: String, debugLogs: Boolean, testMode: Boolean) {
        AdRegistration.getInstance(amazonKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableLogging(debugLogs)
        AdRegistration.enableTesting(testMode)
    }
    /**
     * Null or empty ids give null; each call creates a new object, so a response cached on one
     * banner is not shared with the next.
     */
    override fun getAmazonBannerAd(amazonAdUnitId: String?): AppLovinAmazonBanner? =
        if (amazonAdUnitId.isNullOrEmpty()) {
            null
        } else {
            AppLovinAmazonBanner(amazonAdUnitId)
        }

    override fun getAmazonInterstitialAd(amazonAdUnitId: String?): AppLovinAmazonInterstitial?  =
        if (amazonAdUnitId.isNullOrEmpty()) {
            null
        } else {
            AppLovinAmazonInterstitial(amazonAdUnitId)
        }

    override fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): AppLovinAmazonRewardedVideo?  =
        if (amazonAdUnitId.isNullOrEmpty()) {
            null
        } else {
            AppLovinAmazonRewardedVideo(amazonAdUnitId)
        }
}
