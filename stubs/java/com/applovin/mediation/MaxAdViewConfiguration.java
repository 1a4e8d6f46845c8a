/*
 * Stand-in for the AppLovin MAX ad view configuration and its builder
 * (com.applovin.mediation.MaxAdViewConfiguration).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public class MaxAdViewConfiguration {

    public enum AdaptiveType { ANCHORED }

    private final AdaptiveType adaptiveType;
    private final int adaptiveWidth;

    private MaxAdViewConfiguration(AdaptiveType adaptiveType, int adaptiveWidth) {
        this.adaptiveType = adaptiveType;
        this.adaptiveWidth = adaptiveWidth;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public AdaptiveType getAdaptiveType() {
        return adaptiveType;
    }

    /** Width in dp, -1 when MAX picks it. */
    public int getAdaptiveWidth() {
        return adaptiveWidth;
    }

    public static class Builder {

        private AdaptiveType adaptiveType;
        private int adaptiveWidth = -1;

        @NonNull
        public Builder setAdaptiveType(@NonNull AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        @NonNull
        public Builder setAdaptiveWidth(int adaptiveWidth) {
            this.adaptiveWidth = adaptiveWidth;
            return this;
        }

        @NonNull
        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveType, adaptiveWidth);
        }
    }
}
