/* Stand-in for the Google Mobile Ads SDK's MediationAdLoadCallback: an adapter's load result; success returns the ad's event callback. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError error);
}
