/*
 * Gives the shared AppLovin banner code the MAX banner format, so it builds, sizes and loads its
 * ad view as a standard banner.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

internal class AppLovinBanner(adUnitId: String, adEventListener: IMediationAdBannerEventListener) :
    AppLovinBannerBase(adUnitId, adEventListener), IMediationAdBanner {
    override val maxAdFormat: MaxAdFormat
        get() = MaxAdFormat.BANNER
}
