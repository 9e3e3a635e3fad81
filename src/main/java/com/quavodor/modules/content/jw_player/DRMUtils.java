package com.quavodor.modules.content.jw_player;

import android.media.MediaDrm;
import android.os.Build;

import com.quavodor.application.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Widevine facts about this device, used to ask the server for a stream the device can play.
 */
public class DRMUtils {

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private static final String SECURITY_LEVEL_L3 = "L3";

    /**
     * The Widevine security level of the device, "L1" (hardware-backed) or "L3" (software). A
     * device whose Widevine support cannot be queried counts as "L3".
     */
    public static String getSecurityLevel() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            String level = mediaDrm.getPropertyString("securityLevel");
            return (level == null || level.isEmpty()) ? SECURITY_LEVEL_L3 : level;
        } catch (Exception e) {
            return SECURITY_LEVEL_L3;
        } finally {
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }

    /**
     * Reports that a stream chosen for this device's security level failed to play, with the
     * player's error message and the device model.
     */
    public static void trackL1DevicePlaybackError(String errorMessage) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Error", errorMessage + "");
        attributes.put("Security Level", getSecurityLevel());
        attributes.put("Device", Build.MANUFACTURER + " " + Build.MODEL);
        AppUtils.trackWebEngageEvent("L1 Device Playback Error", attributes);
    }
}
