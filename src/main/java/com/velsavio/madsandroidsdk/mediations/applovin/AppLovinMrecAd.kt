package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * AppLovin Medium Rectangle (MREC) ad using the AppLovin SDK.
 *
 * @property adUnitId  the ad unit id to be instantiated
 * @property adEventListener  the event callback
 */
internal class AppLovinMrecAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) :
    AppLovinBannerBase(adUnitId, adEventListener), IMediationAdMREC {

    /**
     * This override is all that sets this class apart from the shared banner base: it reports
     * MaxAdFormat.MREC.
     */
    override val maxAdFormat: MaxAdFormat = MaxAdFormat.MREC
}
