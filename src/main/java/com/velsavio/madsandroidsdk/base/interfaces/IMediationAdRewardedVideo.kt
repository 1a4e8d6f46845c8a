/*
 * Base mediation ad contract whose adFormat defaults to AdFormat.RewardedVideo.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IMediationAdRewardedVideo : IBaseMediationAd {

    override val adFormat: AdFormat
        get() = AdFormat.RewardedVideo

}
