/* Stand-in for the Google Mobile Ads SDK's PreloadConfiguration: buffer size and request of a preloader. */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdRequest;

public final class PreloadConfiguration {

    private final int bufferSize;
    private final AdRequest adRequest;

    private PreloadConfiguration(Builder builder) {
        bufferSize = builder.bufferSize;
        adRequest = builder.adRequest;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public static final class Builder {
        private int bufferSize = 1;
        private AdRequest adRequest = new AdRequest.Builder().build();

        /** The stand-in keys its buffers by the preload id that start is given. */
        public Builder(String adUnitId) {
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setAdRequest(AdRequest adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(this);
        }
    }
}
