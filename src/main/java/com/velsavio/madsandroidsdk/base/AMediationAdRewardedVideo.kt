package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Abstract base implementation for rewarded video ads.
 *
 * This class builds on [ABaseMediationAd] and adds support for reward callbacks.
 * Subclasses invoke [onAdRewarded] when a reward is granted to the user.
 *
 * @param adUnitId Unique ad unit ID for rewarded video.
 * @param rvAdEventListener Listener to receive callbacks for rewarded video ad events.
 */
public abstract class AMediationAdRewardedVideo(
    adUnitId: String,
    rvAdEventListener: IMediationAdRewardedVideoEventListener
): ABaseMediationAd(adUnitId, rvAdEventListener), IMediationAdRewardedVideo {
    /**
     * Kept with its rewarded-video type so onAdRewarded can be called on it directly, without
     * casting the listener handed to the base class.
     */
    private val rewardedVideoEventListener: IMediationAdRewardedVideoEventListener = rvAdEventListener

    /**
     * Called when the user earns a reward by completing the ad experience.
     *
     * @param adInfo Metadata about the ad instance.
     * @param reward The reward provided (product and amount).
     */
    @Synchronized
    public fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward) {
        // Logging happens before the listener is notified, so the reward is recorded even if the
        // callback throws. The amount is converted to a string for the message.
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADREWARDED,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.requestId,
            adInfo.networkName,
            reward.product,
            reward.amount.toString(),
            currentEntryPointId
        )

        // Passes the same currentEntryPointId that was logged above, so the log and the callback
        // agree on the entry point.
        rewardedVideoEventListener.onAdRewarded(adInfo, reward, currentEntryPointId)
    }
}
