/* Stand-in for the AdSurge SDK's app-open listener. */
package com.adsurge.adn.ads.appopen;

import com.adsurge.adn.ads.AdSurgeAdListener;

public interface AppOpenAdListener extends AdSurgeAdListener {
}
