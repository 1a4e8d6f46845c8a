/* Stand-in for the Google Mobile Ads SDK's callback that an adapter's initialize answers. */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
