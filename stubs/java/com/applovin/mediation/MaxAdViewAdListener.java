/*
 * Stand-in for the AppLovin MAX ad view listener (com.applovin.mediation.MaxAdViewAdListener).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(@NonNull MaxAd ad);

    void onAdCollapsed(@NonNull MaxAd ad);
}
