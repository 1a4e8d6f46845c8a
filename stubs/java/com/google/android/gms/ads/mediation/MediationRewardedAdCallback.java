/* Stand-in for the Google Mobile Ads SDK's MediationRewardedAdCallback, with the show failure and the reward. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);

    void onUserEarnedReward();
}
