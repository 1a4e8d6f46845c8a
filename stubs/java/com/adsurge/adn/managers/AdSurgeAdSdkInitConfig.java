/* Stand-in for the AdSurge SDK's start settings: the application context and the app id. */
package com.adsurge.adn.managers;

import android.content.Context;

public final class AdSurgeAdSdkInitConfig {

    private final String appId;

    private AdSurgeAdSdkInitConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private String appId;

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdSurgeAdSdkInitConfig build() {
            return new AdSurgeAdSdkInitConfig(appId);
        }
    }
}
