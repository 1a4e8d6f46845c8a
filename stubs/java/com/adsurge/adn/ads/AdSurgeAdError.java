/* Stand-in for the AdSurge SDK's error: a code and a message. */
package com.adsurge.adn.ads;

public final class AdSurgeAdError {

    public static final int START_FAILED = 1001;
    public static final int NO_FILL = 2001;
    public static final int NOT_READY = 2002;

    private final int errorCode;
    private final String errorMsg;

    public AdSurgeAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdSurgeAdError(" + errorCode + ", " + errorMsg + ")";
    }
}
