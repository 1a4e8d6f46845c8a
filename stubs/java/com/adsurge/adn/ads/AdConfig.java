/* Stand-in for the AdSurge SDK's AdConfig: the sound state and mediation details of one request. */
package com.adsurge.adn.ads;

public final class AdConfig {

    public enum SoundState { DEFAULT, MUTED, UNMUTED }

    private final SoundState soundState;
    private final String mediationSource;
    private final String mediationAdUnitId;
    private final String mediationTraceId;

    private AdConfig(Builder builder) {
        soundState = builder.soundState;
        mediationSource = builder.mediationSource;
        mediationAdUnitId = builder.mediationAdUnitId;
        mediationTraceId = builder.mediationTraceId;
    }

    public SoundState getSoundState() {
        return soundState;
    }

    public static final class Builder {
        private SoundState soundState = SoundState.DEFAULT;
        private String mediationSource;
        private String mediationAdUnitId;
        private String mediationTraceId;

        public Builder mute(SoundState soundState) {
            this.soundState = soundState;
            return this;
        }

        public Builder mediationSource(String mediationSource) {
            this.mediationSource = mediationSource;
            return this;
        }

        public Builder mediationAdUnitId(String mediationAdUnitId) {
            this.mediationAdUnitId = mediationAdUnitId;
            return this;
        }

        public Builder mediationTraceId(String mediationTraceId) {
            this.mediationTraceId = mediationTraceId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
