/* Stand-in for the AdSurge SDK's interstitial listener. */
package com.adsurge.adn.ads.interstitial;

import com.adsurge.adn.ads.AdSurgeAdListener;

public interface InterstitialAdListener extends AdSurgeAdListener {
}
