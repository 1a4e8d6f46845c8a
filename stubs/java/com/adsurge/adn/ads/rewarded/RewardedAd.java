/* Stand-in for the AdSurge SDK's rewarded ad: once shown, the user earns its reward. */
package com.adsurge.adn.ads.rewarded;

import android.content.Context;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;

public final class RewardedAd extends AdSurgeAd {

    public RewardedAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(AdConfig config, RewardedAdListener listener) {
        load(config, listener);
    }

    @Override
    protected void onImpression() {
        super.onImpression();
        ((RewardedAdListener) listener).onUserEarnedReward(this, new RewardItem());
    }
}
