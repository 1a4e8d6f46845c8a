/* Stand-in for the AdSurge SDK's interstitial ad. */
package com.adsurge.adn.ads.interstitial;

import android.content.Context;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;

public final class InterstitialAd extends AdSurgeAd {

    public InterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(AdConfig config, InterstitialAdListener listener) {
        load(config, listener);
    }
}
