package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.interfaces.ABaseBannersAdHandlerV2
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IMRECAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad Handler implementation for MREC (Medium Rectangle) Ads.
 *
 * Retrieves the MREC ad units, of either banner base, from the [AMediationManager].
 */
object MRECAdHandler: ABaseBannersAdHandlerV2(), IMRECAdHandler {

    /**
     * Retrieves the MREC ad unit from the mediation manager.
     *
     * @param mediationManager Controller managing ad network abstractions.
     * @param adUnitId The unique identifier of the ad to fetch.
     * @return An instance of [ABaseMediationAd].
     */
    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): ABaseMediationAd = mediationManager.getMRECAd(adUnitId, this) as ABaseMediationAd
}
