package com.quavodor.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * One account. Profile values are kept under the names the profile API uses (email, mobile10,
 * curriculum_id, ...); names of boards, grades and places are looked up when the profile is sent.
 * The password is kept as a salted SHA-256 hash; a user made by OTP sign-up may have none yet.
 */
final class User {

    private static final SecureRandom RANDOM = new SecureRandom();

    final long id;
    final long createdAt;
    private final Map<String, String> fields = new HashMap<>();
    private String passwordSalt;
    private String passwordHash;
    JsonObject device;

    User(long id, long createdAt) {
        this.id = id;
        this.createdAt = createdAt;
    }

    String get(String key) {
        return fields.get(key);
    }

    /**
     * The value or "" when unset.
     */
    String text(String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }

    int number(String key) {
        try {
            return Integer.parseInt(text(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    boolean hasPassword() {
        return passwordHash != null;
    }

    void setPassword(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        passwordSalt = hex(salt);
        passwordHash = hash(passwordSalt, password);
    }

    boolean checkPassword(String password) {
        return passwordHash != null && password != null
                && MessageDigest.isEqual(passwordHash.getBytes(StandardCharsets.UTF_8),
                hash(passwordSalt, password).getBytes(StandardCharsets.UTF_8));
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
