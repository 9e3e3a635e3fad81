/*
 * Performs the two HTTP exchanges the player's Widevine session needs and hands back the raw
 * response bytes. Both exchanges go through executePost. The only state is the licence URL fixed
 * at construction.
 */
package com.quavodor.modules.content.jw_player;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.longtailvideo.jwplayer.media.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers the player's Widevine requests over HTTP: provisioning goes to the provisioning server
 * the DRM names, licence (key) requests go to the licence URL of the video. When the video has no
 * licence URL, the one the DRM names in its key request is used.
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

    /**
     * Applied to both the connect and the read phase, so one exchange can wait up to about two
     * minutes.
     */
    private static final int TIMEOUT_MS = 60000;

    /**
     * May be null or empty, in which case key requests use the DRM's default URL.
     */
    private final String licenseUrl;

    public WidevineMediaDrmCallback(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        // The signed request is sent as UTF-8 text in the query string after the default URL, and
        // the POST carries no body.
        String url = request.getDefaultUrl() + "&signedRequest="
                + new String(request.getData(), StandardCharsets.UTF_8);
        return executePost(url, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        // The key request's opaque bytes are posted unchanged as the body.
        String url = TextUtils.isEmpty(licenseUrl) ? request.getDefaultUrl() : licenseUrl;
        return executePost(url, request.getData());
    }

    /**
     * Returns the whole response body. HttpURLConnection throws an IOException from getInputStream
     * on an HTTP error status, so failures reach the player as exceptions rather than as empty
     * bytes.
     */
    private static byte[] executePost(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Output is enabled only when a body is written, so provisioning posts are empty.
            connection.setDoOutput(body != null);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Reads in 4 KB chunks until end of stream, since the response length is not known in
            // advance.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                return response.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs even when writing or reading fails, releasing the connection on every path.
            connection.disconnect();
        }
    }
}
