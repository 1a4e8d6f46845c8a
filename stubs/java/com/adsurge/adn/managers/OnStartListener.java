/* Stand-in for the AdSurge SDK's listener told how its start ended. */
package com.adsurge.adn.managers;

import com.adsurge.adn.ads.AdSurgeAdError;

public interface OnStartListener {
    void onStartComplete();

    void onStartFailed(AdSurgeAdError error);
}
