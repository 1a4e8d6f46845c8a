/*
 * Stand-in for the Amazon publisher services bid callback (com.amazon.device.ads.DTBAdCallback).
 */
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public interface DTBAdCallback {

    void onFailure(@NonNull AdError adError);

    void onSuccess(@NonNull DTBAdResponse dtbAdResponse);
}
