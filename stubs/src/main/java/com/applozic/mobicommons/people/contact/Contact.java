// Stand-in for the Applozic chat SDK: a chat user as this device knows it (id and display name).
package com.applozic.mobicommons.people.contact;

import android.text.TextUtils;

public class Contact {

    private String userId;
    private String displayName;

    public Contact(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The name the user chose, or the user id when none is known.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? userId : displayName;
    }
}
