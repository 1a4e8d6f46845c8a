/*
 * Stand-in for the AppLovin MAX rewarded ad listener (com.applovin.mediation.MaxRewardedAdListener).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward);
}
