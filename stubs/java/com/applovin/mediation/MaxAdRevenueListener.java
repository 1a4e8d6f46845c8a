/*
 * Stand-in for the AppLovin MAX paid-impression listener (com.applovin.mediation.MaxAdRevenueListener).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(@NonNull MaxAd ad);
}
