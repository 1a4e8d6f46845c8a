/*
 * Stand-in for an AppLovin MAX error (com.applovin.mediation.MaxError).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public class MaxError {

    private final String message;

    public MaxError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
