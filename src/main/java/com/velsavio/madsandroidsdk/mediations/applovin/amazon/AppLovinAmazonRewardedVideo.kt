/*
 * Supplies the rewarded request for the shared Amazon load flow: a MAX-network request with a
 * fixed 320 by 480 video slot, the same size as the interstitial, tagged RewardedVideo in logs.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.velsavio.madsandroidsdk.base.AdFormat

class AppLovinAmazonRewardedVideo(override val amazonAdUnitId: String): AppLovinAmazonBaseAd() {
    override val adFormat: AdFormat
        get() = AdFormat.RewardedVideo

    override fun createAdRequest(context: Context) =
        DTBAdRequest(context, DTBAdNetworkInfo(ApsAdNetwork.MAX)).apply {
            setSizes(DTBAdSize.DTBVideo(320, 480, amazonAdUnitId))
        }
}
