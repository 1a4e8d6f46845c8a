/*
 * Amazon interstitial through AdMob: it reports the Interstitial format and builds its request
 * bundle from the ad unit id alone.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.device.ads.DTBAdUtil
import com.velsavio.madsandroidsdk.base.AdFormat

class AdMobAmazonInterstitial(amazonAdUnitId: String): AdMobAmazonBaseAd()
{
    private val adUnitId: String = amazonAdUnitId

    override val adFormat: AdFormat get() {
        return AdFormat.Interstitial
    }

    override val amazonAdUnitId: String get() {
        return adUnitId
    }

    override fun createRequestBundle(): Bundle
    {
        return DTBAdUtil.createAdMobInterstitialRequestBundle(amazonAdUnitId)
    }
}
