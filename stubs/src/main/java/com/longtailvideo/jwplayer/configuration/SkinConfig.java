// Stand-in for the JW Player Android SDK: the player skin, a name and the CSS file that styles it.
package com.longtailvideo.jwplayer.configuration;

public class SkinConfig {

    private final String name;
    private final String url;

    private SkinConfig(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
    }

    public static class Builder {
        private String name;
        private String url;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public SkinConfig build() {
            return new SkinConfig(this);
        }
    }
}
