/*
 * Builds an Amazon banner request for MAX mediation, sized by the width and height passed to
 * loadAd and keyed by the ad unit id.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBanner

class AppLovinAmazonBanner(override val amazonAdUnitId: String): AppLovinAmazonBaseAd(), IAppLovinAmazonBanner {
    override val adFormat: AdFormat
        get() = super<IAppLovinAmazonBanner>.adFormat
    private var width: Int = 0
    private var height: Int = 0

    override fun createAdRequest(context: Context) =
        DTBAdRequest(context, DTBAdNetworkInfo(ApsAdNetwork.MAX)).apply {
            setSizes(DTBAdSize(width, height, amazonAdUnitId))
        }

    /**
     * Stores the size before the base loadAd calls createAdRequest, which reads it; if a response
     * is already cached, the new size is ignored.
     */
    override fun loadAd(context: Context, width: Int, height: Int, listener: (Boolean?, Any) -> Unit) {
        this.width = width
        this.height = height
        return super.loadAd(context, listener)
    }

}
