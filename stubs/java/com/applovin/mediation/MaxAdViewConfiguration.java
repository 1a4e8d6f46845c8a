/*
 * Stand-in for the AppLovin MAX ad view configuration and its builder
 * (com.applovin.mediation.MaxAdViewConfiguration).
 */
package com.applovin.mediation;

import androidx.annotation.NonNull;

public class MaxAdViewConfiguration {

    public enum AdaptiveType { ANCHORED }

    private final int adaptiveWidth;

    private MaxAdViewConfiguration(int adaptiveWidth) {
        this.adaptiveWidth = adaptiveWidth;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Width in dp, -1 when MAX picks it. */
    public int getAdaptiveWidth() {
        return adaptiveWidth;
    }

    public static class Builder {

        private int adaptiveWidth = -1;

        /** The stand-in has one adaptive type, ANCHORED. */
        @NonNull
        public Builder setAdaptiveType(@NonNull AdaptiveType adaptiveType) {
            return this;
        }

        @NonNull
        public Builder setAdaptiveWidth(int adaptiveWidth) {
            this.adaptiveWidth = adaptiveWidth;
            return this;
        }

        @NonNull
        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveWidth);
        }
    }
}
