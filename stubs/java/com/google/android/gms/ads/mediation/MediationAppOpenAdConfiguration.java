/* Stand-in for the Google Mobile Ads SDK's MediationAppOpenAdConfiguration. */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {

    /**
     * The SDK's constructor also takes a bid response.
     */
    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        super(context, serverParameters, mediationExtras);
    }
}
