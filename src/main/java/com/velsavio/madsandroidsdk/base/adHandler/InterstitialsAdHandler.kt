package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad Handler implementation for Interstitial Ads.
 *
 * Retrieves [AMediationAdInterstitial] instances from the [AMediationManager].
 */
object InterstitialsAdHandler : ABaseAdHandler(), IInterstitialAdHandler {

    /**
     * Retrieves the network-specific interstitial ad unit wrapper.
     */
    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAdInterstitial = mediationManager.getInterstitialAd(adUnitId, this) as AMediationAdInterstitial
}
