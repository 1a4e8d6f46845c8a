/*
 * Stand-in for Amazon publisher services' registration (com.amazon.device.ads.AdRegistration):
 * keeps the app key and the test flag; bid requests fail until an app key is registered.
 */
package com.amazon.device.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdRegistration {

    private static AdRegistration instance;
    private static boolean testMode;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    @NonNull
    public static synchronized AdRegistration getInstance(@NonNull String appKey, @NonNull Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    /** The registered app key, or null before getInstance. */
    @Nullable
    public static String getAppKey() {
        return instance != null ? instance.appKey : null;
    }

    /** The stand-in renders no creative, so the MRAID versions and policy change nothing. */
    public static void setMRAIDSupportedVersions(@NonNull String[] versions) {
    }

    public static void setMRAIDPolicy(@NonNull MRAIDPolicy policy) {
    }

    /** The stand-in writes no log. */
    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
