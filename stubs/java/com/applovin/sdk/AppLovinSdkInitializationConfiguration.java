/*
 * Stand-in for the AppLovin MAX SDK initialization configuration and its builder
 * (com.applovin.sdk.AppLovinSdkInitializationConfiguration).
 */
package com.applovin.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {

    private final String sdkKey;
    private final List<String> adUnitIds;
    private final List<String> testDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        adUnitIds = new ArrayList<>(builder.adUnitIds);
        testDeviceAdvertisingIds = new ArrayList<>(builder.testDeviceAdvertisingIds);
    }

    /**
     * This stub's builder takes only the SDK key, unlike AppLovin's, which also takes a Context.
     */
    @NonNull
    public static Builder builder(@NonNull String sdkKey) {
        return new Builder(sdkKey);
    }

    @NonNull
    public String getSdkKey() {
        return sdkKey;
    }

    /** The selective-init ad unit ids; empty when none were set. */
    @NonNull
    public List<String> getAdUnitIds() {
        return adUnitIds;
    }

    @NonNull
    public List<String> getTestDeviceAdvertisingIds() {
        return testDeviceAdvertisingIds;
    }

    public static class Builder {

        private final String sdkKey;
        private List<String> adUnitIds = new ArrayList<>();
        private List<String> testDeviceAdvertisingIds = new ArrayList<>();

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        /** The stand-in is its own mediation provider. */
        @NonNull
        public Builder setMediationProvider(@Nullable String mediationProvider) {
            return this;
        }

        @NonNull
        public Builder setAdUnitIds(@NonNull List<String> adUnitIds) {
            this.adUnitIds = adUnitIds;
            return this;
        }

        @NonNull
        public Builder setTestDeviceAdvertisingIds(@NonNull List<String> testDeviceAdvertisingIds) {
            this.testDeviceAdvertisingIds = testDeviceAdvertisingIds;
            return this;
        }

        @NonNull
        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
