/*
 * Stand-in for an Amazon publisher services error (com.amazon.device.ads.AdError).
 */
package com.amazon.device.ads;

import androidx.annotation.NonNull;

public class AdError {

    private final String message;

    public AdError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
