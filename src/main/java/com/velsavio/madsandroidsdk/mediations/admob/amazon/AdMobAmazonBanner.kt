/*
 * Supplies the Amazon bundle for an AdMob banner request; it carries the ad unit id and the size
 * passed in through setAdMobRequest.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.device.ads.DTBAdUtil
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBanner

class AdMobAmazonBanner(amazonAdUnitId: String): AdMobAmazonBaseAd(), IAdMobAmazonBanner {

    private val adUnitId: String = amazonAdUnitId

    /**
     * Both stay 0 until setAdMobRequest is called, and createRequestBundle sends whatever values
     * they hold.
     */
    var width = 0
    var height = 0

    override val amazonAdUnitId: String get() {
        return adUnitId
    }

    override fun setAdMobRequest(request: Any, width: Int, height: Int): Any? {
        // The size must be stored before the super call, because that call runs
        // createRequestBundle, which reads width and height.
        this.width = width
        this.height = height

        return super.setAdMobRequest(request)
    }

    override fun createRequestBundle(): Bundle
    {
        return DTBAdUtil.createAdMobBannerRequestBundle(
            amazonAdUnitId,
            width,
            height
        )
    }
}
