/* Stand-in for the Google Mobile Ads SDK's MediationAppOpenAd: a loaded ad that the SDK shows. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationAppOpenAd {
    void showAd(Context context);
}
