/* Stand-in for the Google Mobile Ads SDK's MediationBannerAd: a loaded banner, whose view the SDK places. */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
