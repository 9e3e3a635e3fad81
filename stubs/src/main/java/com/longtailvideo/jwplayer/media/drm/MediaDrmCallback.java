// Stand-in for the JW Player Android SDK: the DRM callback a playlist item carries. The app's
// WidevineMediaDrmCallback implements it and answers the provisioning and licence requests.
package com.longtailvideo.jwplayer.media.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
