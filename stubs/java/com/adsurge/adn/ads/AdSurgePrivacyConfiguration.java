/* Stand-in for the AdSurge SDK's privacy settings; it records what it is given (null: never set). */
package com.adsurge.adn.ads;

public final class AdSurgePrivacyConfiguration {

    private static Boolean ageRestrictedUser;
    private static Boolean userConsent;
    private static Boolean doNotSell;

    private AdSurgePrivacyConfiguration() {
    }

    public static void setAgeRestrictedUser(boolean restricted) {
        ageRestrictedUser = restricted;
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setDoNotSell(boolean optOut) {
        doNotSell = optOut;
    }

    public static Boolean getAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static Boolean getDoNotSell() {
        return doNotSell;
    }
}
