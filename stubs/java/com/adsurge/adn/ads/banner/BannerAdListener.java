/* Stand-in for the AdSurge SDK's banner listener. */
package com.adsurge.adn.ads.banner;

import com.adsurge.adn.ads.AdSurgeAdListener;

public interface BannerAdListener extends AdSurgeAdListener {
}
