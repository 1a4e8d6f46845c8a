/* Stand-in for the AdSurge SDK's AdConfig: the sound state of one request; its mediation details change nothing in the stand-in. */
package com.adsurge.adn.ads;

public final class AdConfig {

    public enum SoundState { DEFAULT, MUTED, UNMUTED }

    private final SoundState soundState;

    private AdConfig(Builder builder) {
        soundState = builder.soundState;
    }

    public SoundState getSoundState() {
        return soundState;
    }

    public static final class Builder {
        private SoundState soundState = SoundState.DEFAULT;

        public Builder mute(SoundState soundState) {
            this.soundState = soundState;
            return this;
        }

        public Builder mediationSource(String mediationSource) {
            return this;
        }

        public Builder mediationAdUnitId(String mediationAdUnitId) {
            return this;
        }

        public Builder mediationTraceId(String mediationTraceId) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
