/*
 * Stand-in for the AppLovin MAX full-screen ad listener (com.applovin.mediation.MaxAdListener).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxAdListener {

    void onAdLoaded(@NonNull MaxAd ad);

    void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error);

    void onAdDisplayed(@NonNull MaxAd ad);

    void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error);

    void onAdClicked(@NonNull MaxAd ad);

    void onAdHidden(@NonNull MaxAd ad);
}
