/*
 * Stand-in for the reward of an AppLovin MAX rewarded ad (com.applovin.mediation.MaxReward).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public class MaxReward {

    private final String label;
    private final int amount;

    public MaxReward(@NonNull String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
