// Stand-in for the Applozic chat SDK: the signed-in chat user of this device, kept in shared
// preferences.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MobiComUserPreference {

    private static final String PREFERENCES_NAME = "chat_user_preference";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DEVICE_KEY = "deviceKey";

    private final SharedPreferences preferences;

    private MobiComUserPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view of the stored values; every instance reads and writes the same preferences.
     */
    public static MobiComUserPreference getInstance(Context context) {
        return new MobiComUserPreference(context);
    }

    /**
     * True once a login has succeeded on this device.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * True once the chat server has given this device a key.
     */
    public boolean isRegistered() {
        return !TextUtils.isEmpty(getDeviceKey());
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getDeviceKey() {
        return preferences.getString(KEY_DEVICE_KEY, null);
    }

    public void setDeviceKey(String deviceKey) {
        preferences.edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
    }
}
