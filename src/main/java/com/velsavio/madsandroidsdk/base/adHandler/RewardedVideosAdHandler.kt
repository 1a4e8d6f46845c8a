package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

/**
 * Ad Handler implementation for Rewarded Video Ads.
 *
 * Retrieves [AMediationAdRewardedVideo] instances from the [AMediationManager]
 * and forwards reward events.
 */
object RewardedVideosAdHandler : ABaseAdHandler(), IRewardedVideoAdHandler,
    IMediationAdRewardedVideoEventListener {

    /**
     * Retrieves the network-specific rewarded video ad unit wrapper.
     */
    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAdRewardedVideo =
        mediationManager.getRewardedVideoAd(adUnitId, this) as AMediationAdRewardedVideo

    /**
     * Routes the reward event to the main [adEventListener], if it handles rewarded video events.
     *
     * @param info Ad unit information.
     * @param reward Reward granted (product and amount).
     * @param entryPointId Entry point identifier.
     */
    private fun forwardAdRewarded(
        info: MediationAdInfo, reward: Reward, entryPointId: String
    ): Unit = (adEventListener as? IMediationAdRewardedVideoEventListener)?.onAdRewarded(
        adInfo = info,
        reward = reward,
        entryPointId = entryPointId
    ) ?: Unit

    /**
     * Called by the rewarded video ad unit when the user has earned a reward.
     * Wraps [forwardAdRewarded] inside [sendCallback].
     *
     * @param adInfo Metadata about the ad unit instance.
     * @param reward The reward granted to the user.
     * @param entryPointId Where the ad was triggered from.
     */
    override fun onAdRewarded(
        adInfo: MediationAdInfo,
        reward: Reward,
        entryPointId: String
    ): Unit = sendCallback { forwardAdRewarded(adInfo, reward, entryPointId) }
}
