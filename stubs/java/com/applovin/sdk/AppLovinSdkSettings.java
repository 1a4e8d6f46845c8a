/*
 * Stand-in for the AppLovin MAX SDK settings (com.applovin.sdk.AppLovinSdkSettings): keeps what it
 * is given.
 */
package com.applovin.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {

    private final Map<String, String> extraParameters = new HashMap<>();
    private String userIdentifier;

    public void setExtraParameter(@NonNull String key, @Nullable String value) {
        extraParameters.put(key, value);
    }

    @NonNull
    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    /** The stand-in has no log of its own to turn up. */
    public void setVerboseLogging(boolean enabled) {
    }

    /** The stand-in has no creative debugger to turn on. */
    public void setCreativeDebuggerEnabled(boolean enabled) {
    }

    public void setUserIdentifier(@Nullable String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    @Nullable
    public String getUserIdentifier() {
        return userIdentifier;
    }
}
