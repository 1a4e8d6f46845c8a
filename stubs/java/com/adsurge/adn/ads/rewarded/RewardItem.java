/* Stand-in for the AdSurge SDK's reward: its type and amount. */
package com.adsurge.adn.ads.rewarded;

public final class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
