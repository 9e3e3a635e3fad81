/*
 * Builds signed tokens of the form Base64(JSON payload) + "." + hex HMAC-SHA256. Each token stamps
 * the payload with a fresh time value, made of shifted milliseconds followed by random digits. The
 * signing key is that time string followed by the secret key, so a verifier must read the time
 * from the decoded payload to rebuild the key. getToken adds a validity field; getTokens signs one
 * shared payload object repeatedly and joins the results with commas.
 */
package com.quavodor.leonidas;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

class TokenGenerator {

    private static final String HMAC_SHA256 = "HmacSHA256";

    private String accessKey;
    private String secretKey;

    public TokenGenerator(String accessKey, String securityKey) {
        this.accessKey = accessKey;
        this.secretKey = securityKey;
    }

    /**
     * Validity is sent as the literal string "10M". After generateToken the payload holds
     * applicationId, validity and time.
     */
    public String getToken() throws JSONException {

        JSONObject payload = new JSONObject();
        payload.put("applicationId", accessKey);
        payload.put("validity", "10M");

        return generateToken(payload);
    }

    /**
     * Counts above 50000 throw. Zero or a negative count skips the loop, and join then returns an
     * empty string. The single payload is reused, and each generateToken call replaces its time
     * key rather than adding another one.
     */
    public String getTokens(int numberOfTokens) throws JSONException, MnException {

        if (numberOfTokens > 50000) {
            throw new MnException("Invalid numberOfTokens: Can not generate more than 50000 tokens");
        }
        JSONObject payload = new JSONObject();
        payload.put("applicationId", accessKey);
        List<String> mnTokens = new ArrayList<>();
        for (int i = 0; i < numberOfTokens; i++) {
            String mnToken = generateToken(payload);
            mnTokens.add(mnToken);
            System.out.println("Time - " + System.currentTimeMillis());
        }
        return join(",", mnTokens);
    }

    /**
     * Appends each element through StringBuilder.append(Object) with no trailing delimiter, so [a,
     * b, c] joined with "," gives a,b,c.
     */
    private String join(CharSequence delimiter, Iterable tokens) {
        final Iterator<?> it = tokens.iterator();
        if (!it.hasNext()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(delimiter);
            sb.append(it.next());
        }
        return sb.toString();
    }

    private String generateToken(JSONObject payload) throws JSONException {

        // The same timeStamp string goes into the payload and starts the HMAC key, which ties the
        // signature to the time a verifier decodes.
        String timeStamp = "" + getUTCTimeStamp();
        payload.put("time", "" + timeStamp);
        // NO_WRAP keeps the Base64 output on one line, so the token contains no newline. getBytes
        // uses the platform default charset.
        String data = Base64.encodeToString(payload.toString().getBytes(), Base64.NO_WRAP);
        return data + "." + getSignature(timeStamp, data);
    }

    private String getUTCTimeStamp() {
        Date date = new Date();
        long currentTime = date.getTime();
        // Subtracts the default time zone's offset at this instant from the epoch milliseconds.
        // For an offset of +3600000 ms, the result is 3600000 smaller.
        Date timeUTC = new Date(currentTime - Calendar.getInstance().getTimeZone().getOffset(currentTime));
        long time = timeUTC.getTime();
        // Random digits appended to the UTC milliseconds, scaled up to three digits where possible
        Random r = new Random();
        int randomNUmber = r.nextInt(1000);
        if (randomNUmber < 10) {
            randomNUmber = randomNUmber * 100;
        }
        if (randomNUmber < 100) {
            randomNUmber = randomNUmber * 10;
        }
        // The digits are concatenated, not added: 1700000000000 with a draw of 42 (scaled to 420)
        // gives 1700000000000420, which still fits in a long. A draw of 7 becomes 700, while a
        // draw of 0 stays 0 and appends a single digit.
        time = Long.parseLong(time + "" + randomNUmber);
        return "" + time;
    }

    /**
     * If calculateHMAC throws, the stack trace is printed and null is returned, which
     * generateToken's string concatenation turns into the text null.
     */
    private String getSignature(String timeStamp, String data) {
        String signature = null;
        // The key differs for every token because it begins with that token's timestamp.
        String mnKey = timeStamp + secretKey;
        try {
            signature = calculateHMAC(data, mnKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    private String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            // %02x on a byte prints two lowercase hex digits and treats negatives as unsigned (-1
            // gives ff), so the 32-byte SHA-256 MAC becomes 64 characters.
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    private String calculateHMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        // Both the key and the data are turned into bytes with the platform default charset.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA256);
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(signingKey);
        return toHexString(mac.doFinal(data.getBytes()));
    }
}
