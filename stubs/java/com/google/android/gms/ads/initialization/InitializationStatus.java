/* Stand-in for the Google Mobile Ads SDK's InitializationStatus, handed over when initialization completes. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
