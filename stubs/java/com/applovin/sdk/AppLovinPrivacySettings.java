/*
 * Stand-in for the AppLovin MAX SDK privacy flags (com.applovin.sdk.AppLovinPrivacySettings):
 * keeps the consent and do-not-sell values it is given.
 */
package com.applovin.sdk;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent() {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }
}
