// Stand-in for the JW Player Android SDK: the playback speeds the player offers.
package com.longtailvideo.jwplayer.configuration;

public class PlaybackRateConfig {

    private final float[] rates;

    private PlaybackRateConfig(float[] rates) {
        this.rates = rates.clone();
    }

    public static class Factory {
        public static PlaybackRateConfig createPlaybackRateConfig(float[] rates) {
            return new PlaybackRateConfig(rates);
        }
    }
}
