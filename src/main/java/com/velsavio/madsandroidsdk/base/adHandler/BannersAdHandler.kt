package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.interfaces.ABaseBannersAdHandlerV2
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBannerV2
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad Handler implementation for Banner Ads.
 *
 * Retrieves [ABaseMediationAdBannerV2] instances from the [AMediationManager].
 */
internal object BannersAdHandler: ABaseBannersAdHandlerV2(), IBannerAdHandler {
    /**
     * The unchecked cast throws ClassCastException if the manager returns a banner that is not an
     * ABaseMediationAdBannerV2.
     */
    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): ABaseMediationAdBannerV2 = mediationManager.getBannerAd(adUnitId, this) as ABaseMediationAdBannerV2
}
