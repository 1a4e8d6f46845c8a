/*
 * Stand-in for an Amazon publisher services bid request (com.amazon.device.ads.DTBAdRequest). Its
 * public static settings decide whether a bid comes back and what it pays, whatever the mediation
 * named; the callback comes on the main thread.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class DTBAdRequest {

    /** Setting: false makes every bid request fail with no fill. */
    public static boolean fill = true;
    /** Setting: what a returned bid pays, in USD per impression. */
    public static double bid = 0.0;

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(@NonNull Context context, @NonNull DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(@NonNull DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(@NonNull DTBAdCallback callback) {
        String error = AdRegistration.getAppKey() == null ? "Amazon SDK is not initialized"
                : sizes.length == 0 ? "No slot size given"
                : !fill ? "No fill" : null;
        double price = bid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onFailure(new AdError(error));
            } else {
                callback.onSuccess(new DTBAdResponse(price));
            }
        });
    }
}
