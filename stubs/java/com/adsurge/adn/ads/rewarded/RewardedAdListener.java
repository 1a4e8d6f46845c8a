/* Stand-in for the AdSurge SDK's rewarded listener, with the reward. */
package com.adsurge.adn.ads.rewarded;

import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdListener;

public interface RewardedAdListener extends AdSurgeAdListener {
    void onUserEarnedReward(AdSurgeAd ad, RewardItem rewardItem);
}
