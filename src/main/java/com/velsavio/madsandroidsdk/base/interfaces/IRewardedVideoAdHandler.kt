/*
 * Base handler contract whose adFormat defaults to AdFormat.RewardedVideo.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.base.AdFormat

interface IRewardedVideoAdHandler : IBaseAdHandler {

    override val adFormat: AdFormat
        get() = AdFormat.RewardedVideo

}
