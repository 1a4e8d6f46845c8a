/* Stand-in for the AdSurge SDK's app-open ad. */
package com.adsurge.adn.ads.appopen;

import android.content.Context;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;

public final class AppOpenAd extends AdSurgeAd {

    public AppOpenAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(AdConfig config, AppOpenAdListener listener) {
        load(config, listener);
    }
}
