// Stand-in for the WebEngage SDK (com.webengage.sdk.android.User): the current user's identity,
// profile fields, custom attributes and channel opt-ins, kept in memory only.
package com.webengage.sdk.android;

import com.webengage.sdk.android.utils.Gender;

import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Attributes set before the first login stay with the user who logs in; logging in as a
 * different user starts an empty set.
 */
public class User {

    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String GENDER = "gender";

    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<Channel, Boolean> optIns = new EnumMap<>(Channel.class);

    User() {
    }

    public synchronized void login(String userId) {
        if (this.userId != null && !this.userId.equals(userId)) {
            attributes.clear();
            optIns.clear();
        }
        this.userId = userId;
    }

    public void setFirstName(String firstName) {
        putAttribute(FIRST_NAME, firstName);
    }

    public void setLastName(String lastName) {
        putAttribute(LAST_NAME, lastName);
    }

    public void setEmail(String email) {
        putAttribute(EMAIL, email);
    }

    public void setPhoneNumber(String phoneNumber) {
        putAttribute(PHONE, phoneNumber);
    }

    public void setGender(Gender gender) {
        putAttribute(GENDER, gender);
    }

    public synchronized void setOptIn(Channel channel, boolean optIn) {
        optIns.put(channel, optIn);
    }

    public void setAttribute(String name, String value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, Number value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, Boolean value) {
        putAttribute(name, value);
    }

    public void setAttribute(String name, Date value) {
        putAttribute(name, value);
    }

    private synchronized void putAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
