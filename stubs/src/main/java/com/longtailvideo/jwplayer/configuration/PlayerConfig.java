// Stand-in for the JW Player Android SDK: what JWPlayerView.setup(...) is given (playlist, speeds,
// skin, rendering surface).
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerConfig {

    private final boolean useTextureView;
    private final PlaybackRateConfig playbackRateConfig;
    private final List<PlaylistItem> playlist;
    private final SkinConfig skinConfig;

    private PlayerConfig(Builder builder) {
        this.useTextureView = builder.useTextureView;
        this.playbackRateConfig = builder.playbackRateConfig;
        this.playlist = builder.playlist;
        this.skinConfig = builder.skinConfig;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public static class Builder {
        private boolean useTextureView;
        private PlaybackRateConfig playbackRateConfig;
        private List<PlaylistItem> playlist = new ArrayList<>();
        private SkinConfig skinConfig;

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder playbackRates(PlaybackRateConfig playbackRateConfig) {
            this.playbackRateConfig = playbackRateConfig;
            return this;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public Builder skinConfig(SkinConfig skinConfig) {
            this.skinConfig = skinConfig;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
