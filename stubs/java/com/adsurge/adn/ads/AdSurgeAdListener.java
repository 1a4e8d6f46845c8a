/* Stand-in for the AdSurge SDK's ad listener: the events every ad format reports. */
package com.adsurge.adn.ads;

public interface AdSurgeAdListener {
    void onAdLoaded(AdSurgeAd ad);

    void onAdFailed(AdSurgeAdError error);

    void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error);

    void onAdImpression(AdSurgeAd ad);

    void onAdClicked(AdSurgeAd ad);

    void onAdDismissed(AdSurgeAd ad);
}
