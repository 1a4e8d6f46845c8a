package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.velsavio.madsandroidsdk.base.Reward

/**
 * Forwards MAX rewarded callbacks to the rewarded ad: those of an interstitial, and the reward.
 */
internal class RewardedAdListener(
    private val rewardedAd: AppLovinRewardedAd,
    adUnitId: String
) : InterstitialAdListener(rewardedAd, adUnitId), MaxRewardedAdListener {

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) =
        rewardedAd.onAdRewarded(adInfo(ad), Reward(reward.label, reward.amount.toDouble()))
}
