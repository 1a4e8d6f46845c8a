/* Stand-in for the AdSurge SDK's native listener. */
package com.adsurge.adn.ads.nativead;

import com.adsurge.adn.ads.AdSurgeAdListener;

public interface NativeAdListener extends AdSurgeAdListener {
}
