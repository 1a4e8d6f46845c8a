/* Stand-in for the Google Mobile Ads SDK's ServerSideVerificationOptions: the user id and custom data of a reward, which the stand-in never verifies. */
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {

    private ServerSideVerificationOptions() {
    }

    public static final class Builder {

        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
