/*
 * Holds an access key and a secret key, set through chained init calls, and builds a fresh
 * TokenGenerator for each request to return one token or a comma-joined batch. Both keys must be
 * set before either get method is called. Any failure is printed and reported to the caller as a
 * null return.
 */
package com.quavodor.leonidas;

import org.json.JSONException;

public class Quavodor {

    /**
     * Used as part of the HMAC key in TokenGenerator. A value that is null or only whitespace
     * counts as missing.
     */
    private String secretKey;
    private String accessKey;

    public Quavodor initSecretKey(String securityKey) {
        this.secretKey = securityKey;
        return this;
    }

    public Quavodor initAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    /**
     * Returns null when either key is null or blank after trimming, or when generation throws. The
     * MnException raised here is caught by the method's own catch, so callers only ever see the
     * null.
     */
    public String getToken() {
        String mnToken = null;
        try {
            if (secretKey == null || secretKey.trim().length() == 0) {
                throw new MnException("invalid secretKey : Initialise secretKey using Quavodor.initSecretKey method");
            } else if (accessKey == null || accessKey.trim().length() == 0) {
                throw new MnException("invalid accessKey : Initialise accessKey using Quavodor.initAccessKey method");
            } else {
                TokenGenerator tokenGenerator = new TokenGenerator(accessKey, secretKey);
                mnToken = tokenGenerator.getToken();
            }
        } catch (JSONException | MnException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mnToken;
    }

    /**
     * Makes the same key checks as getToken. A count over 50000 also yields null, while zero or a
     * negative count yields an empty string.
     */
    public String getTokens(int numberOfTokens) {
        String mnTokens = null;
        try {
            if (secretKey == null || secretKey.trim().length() == 0) {
                throw new MnException("invalid secretKey : Initialise secretKey using Quavodor().initSecretKey method");
            } else if (accessKey == null || accessKey.trim().length() == 0) {
                throw new MnException("invalid accessKey : Initialise accessKey using Quavodor.initAccessKey method");
            } else {
                TokenGenerator tokenGenerator = new TokenGenerator(accessKey, secretKey);
                mnTokens = tokenGenerator.getTokens(numberOfTokens);
            }
        } catch (JSONException | MnException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mnTokens;
    }
}
