/*
 * Amazon rewarded video through AdMob: it reports the RewardedVideo format and builds its request
 * bundle from the ad unit id.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.device.ads.DTBAdUtil
import com.velsavio.madsandroidsdk.base.AdFormat

class AdMobAmazonRewardedVideo(amazonAdUnitId: String): AdMobAmazonBaseAd()
{
    private val adUnitId: String = amazonAdUnitId

    override val adFormat: AdFormat get() {
        return AdFormat.RewardedVideo
    }

    override val amazonAdUnitId: String get() {
        return adUnitId
    }

    override fun createRequestBundle(): Bundle
    {
        // Uses the same interstitial bundle helper as AdMobAmazonInterstitial, so only adFormat
        // sets the two apart.
        return DTBAdUtil.createAdMobInterstitialRequestBundle(amazonAdUnitId)
    }
}
