/* Stand-in for the Google Mobile Ads SDK's RewardedAd: loads per MobileAds' settings, shows once and rewards. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public final class RewardedAd extends FullScreenAd {

    RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.answer(request, info -> callback.onAdLoaded(new RewardedAd(info)), callback::onAdFailedToLoad);
    }

    /** The stand-in has no server to verify rewards with. */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    /** The reward is the ad unit's: one "Reward". */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
