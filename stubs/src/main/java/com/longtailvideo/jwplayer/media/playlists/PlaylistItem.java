// Stand-in for the JW Player Android SDK: one entry of the player's playlist (media file, title and
// the DRM callback that fetches its licence).
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;

public class PlaylistItem {

    private final String file;
    private final String title;
    private final MediaDrmCallback mediaDrmCallback;

    private PlaylistItem(Builder builder) {
        this.file = builder.file;
        this.title = builder.title;
        this.mediaDrmCallback = builder.mediaDrmCallback;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String file;
        private String title;
        private MediaDrmCallback mediaDrmCallback;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder mediaDrmCallback(MediaDrmCallback mediaDrmCallback) {
            this.mediaDrmCallback = mediaDrmCallback;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
