/* Stand-in for the AdSurge SDK's reward, which the adapter passes on without reading it. */
package com.adsurge.adn.ads.rewarded;

public final class RewardItem {
}
