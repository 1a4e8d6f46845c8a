/* Stand-in for the Google Mobile Ads SDK's MediationInterstitialAd: a loaded ad that the SDK shows. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
