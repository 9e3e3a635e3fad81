package com.quavodor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks the "token" form field the app builds with com.quavodor.leonidas.Quavodor / TokenGenerator:
 * Base64(payload JSON) + "." + hex HMAC-SHA256 of that Base64 text, keyed with payload.time + the
 * secret key. The payload carries applicationId (the app's package), validity ("10M" = ten minutes)
 * and time: the app's clock minus its time-zone offset, in ms, with 1 or 3 random digits appended.
 */
final class TokenVerifier {

    /**
     * The secret the app's code passes to Quavodor.initSecretKey (InitProfileActivity,
     * UserProfileActivity, MedTalkActivity, CreateOrderActivity).
     */
    static final String APP_SECRET = "YOUR_SECRET_KEY";

    private final String applicationId;
    private final String secret;

    TokenVerifier(String applicationId, String secret) {
        this.applicationId = applicationId;
        this.secret = secret;
    }

    /**
     * Null when the token is good, else why it is not.
     */
    String check(String token, long nowMillis) {
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return "Token missing";
        }
        int dot = token.lastIndexOf('.');
        if (dot <= 0) {
            return "Malformed token";
        }
        String data = token.substring(0, dot);
        String signature = token.substring(dot + 1);
        JsonObject payload;
        try {
            payload = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "Malformed token";
        }
        String time = Json.s(payload, "time");
        if (time == null || !time.matches("\\d+")) {
            return "Malformed token";
        }
        String expected = hmacHex(time + secret, data);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            return "Invalid token signature";
        }
        if (!applicationId.equals(Json.s(payload, "applicationId"))) {
            return "Token not issued for this application";
        }
        // 13 digits of milliseconds, then "0" or three random digits.
        int extra = time.length() - 13;
        if (extra != 1 && extra != 3) {
            return "Malformed token time";
        }
        long issued = Long.parseLong(time.substring(0, 13));
        long validity = validityMillis(Json.s(payload, "validity"));
        if (validity <= 0) {
            return "Malformed token validity";
        }
        long now = nowMillis - TimeZone.getDefault().getOffset(nowMillis);
        if (Math.abs(now - issued) > validity) {
            return "Token expired";
        }
        return null;
    }

    /**
     * "10M" = 10 minutes, the only form the app sends.
     */
    private static long validityMillis(String validity) {
        if (validity == null || !validity.matches("\\d+M")) {
            return -1;
        }
        return Long.parseLong(validity.substring(0, validity.length() - 1)) * 60_000L;
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return User.hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
