/*
 * Base mediation ad contract whose adFormat defaults to AdFormat.Interstitial.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMediationAdInterstitial : IBaseMediationAd {

    override val adFormat: AdFormat
        get() = AdFormat.Interstitial

}
