package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.interfaces.ABaseBannersAdHandlerV2
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad Handler implementation for Banner Ads.
 *
 * Retrieves the banner ad units, of either banner base, from the [AMediationManager].
 */
object BannersAdHandler: ABaseBannersAdHandlerV2(), IBannerAdHandler {
    /**
     * The unchecked cast throws ClassCastException if the manager returns a banner that is not an
     * ABaseMediationAd.
     */
    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): ABaseMediationAd = mediationManager.getBannerAd(adUnitId, this) as ABaseMediationAd
}
