package com.quavodor.stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All server state, in memory and fresh at each start: users, sessions (MNATION cookie value to user
 * id), OTPs, password-reset tokens, free trials, orders and test attempts, plus the read-only seed
 * catalogue.
 * Callers hold the store's lock (the Router takes it around every handler).
 */
final class Store {

    static final String SESSION_COOKIE = "MNATION";

    private static final SecureRandom RANDOM = new SecureRandom();

    final Seed seed;
    final Outbox outbox;
    final TokenVerifier tokenVerifier;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Long> resetTokens = new HashMap<>();
    private final Map<Long, Trial> trials = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Long, TestAttempt> testAttempts = new LinkedHashMap<>();
    private long nextUserId = 1001;
    private long nextTestUserId = 50001;
    private long nextTestResponseId = 900001;

    static final class Otp {
        final String code;
        final long expiresAt;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static final class Trial {
        final long startMillis;
        final long endMillis;

        Trial(long startMillis, long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }
    }

    Store(Seed seed, Outbox outbox) {
        this.seed = seed;
        this.outbox = outbox;
        this.tokenVerifier = new TokenVerifier(seed.configString("app_package"), TokenVerifier.APP_SECRET);
    }

    // ---- users

    User createUser() {
        User user = new User(nextUserId++, System.currentTimeMillis());
        users.put(user.id, user);
        return user;
    }

    User user(long id) {
        return users.get(id);
    }

    Collection<User> users() {
        return users.values();
    }

    User userByEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.get("email"))) {
                return u;
            }
        }
        return null;
    }

    User userByMobile(String mobile10) {
        if (mobile10 == null || mobile10.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile10.equals(u.get("mobile10"))) {
                return u;
            }
        }
        return null;
    }

    // ---- sessions

    String openSession(long userId) {
        String token = randomHex(24);
        sessions.put(token, userId);
        return token;
    }

    /**
     * The user of the request's MNATION cookie, or null when it is missing or unknown.
     */
    User sessionUser(Request request) {
        String token = request.cookie(SESSION_COOKIE);
        if (token == null) {
            return null;
        }
        Long userId = sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    void closeSession(Request request) {
        String token = request.cookie(SESSION_COOKIE);
        if (token != null) {
            sessions.remove(token);
        }
    }

    /**
     * Set-Cookie value for a new session; the Domain covers every host of the hosts file.
     */
    String sessionCookie(String token) {
        return SESSION_COOKIE + "=" + token + "; Domain=" + seed.configString("cookie_domain") + "; Path=/; HttpOnly";
    }

    String expiredSessionCookie() {
        return SESSION_COOKIE + "=; Domain=" + seed.configString("cookie_domain")
                + "; Path=/; Max-Age=0";
    }

    // ---- OTPs

    /**
     * A new random 6-digit OTP for the number, replacing an earlier one, sent through the outbox.
     */
    void issueOtp(String isd, String mobile10) throws IOException {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        long validity = seed.configInt("otp_validity_minutes") * 60_000L;
        otps.put(mobile10, new Otp(code, System.currentTimeMillis() + validity));
        outbox.sendOtp(isd, mobile10, code);
    }

    /**
     * True when the OTP is the one issued for the number and still valid; it is then used up.
     */
    boolean useOtp(String mobile10, String code) {
        Otp otp = otps.get(mobile10);
        if (otp == null || code == null || System.currentTimeMillis() > otp.expiresAt || !otp.code.equals(code.trim())) {
            return false;
        }
        otps.remove(mobile10);
        return true;
    }

    // ---- password reset

    String issueResetToken(long userId) {
        String token = randomHex(20);
        resetTokens.put(token, userId);
        return token;
    }

    /**
     * The user the token was issued for, or null; a token works once.
     */
    User useResetToken(String token) {
        Long userId = token == null ? null : resetTokens.remove(token);
        return userId == null ? null : users.get(userId);
    }

    // ---- free trials

    Trial trial(long userId) {
        return trials.get(userId);
    }

    Trial startTrial(long userId, long now) {
        Trial trial = new Trial(now, now + seed.configInt("free_trial_days") * 86_400_000L);
        trials.put(userId, trial);
        return trial;
    }

    // ---- orders

    List<Order> orders(long userId, boolean activeOnly, long now) {
        List<Order> out = new ArrayList<>();
        for (Order order : orders) {
            if (order.userId == userId && (!activeOnly || order.isActive(now))) {
                out.add(order);
            }
        }
        return out;
    }

    /**
     * 1 when the user has an active order that unlocks something, else 0.
     */
    int paidStatus(long userId, long now) {
        for (Order order : orders(userId, true, now)) {
            if (order.access != null && order.access.size() > 0) {
                return 1;
            }
        }
        return 0;
    }

    // ---- test attempts

    TestAttempt startTestAttempt(long userId, int testStcMapId, int expirationId, int timeLeft, long now) {
        int attemptNo = testAttempts(userId, testStcMapId).size() + 1;
        TestAttempt attempt = new TestAttempt(nextTestUserId++, userId, testStcMapId, expirationId, attemptNo, timeLeft, now);
        testAttempts.put(attempt.id, attempt);
        return attempt;
    }

    TestAttempt testAttempt(long testUserId) {
        return testAttempts.get(testUserId);
    }

    /**
     * The user's attempts at the test, latest first.
     */
    List<TestAttempt> testAttempts(long userId, int testStcMapId) {
        List<TestAttempt> out = new ArrayList<>();
        for (TestAttempt attempt : testAttempts.values()) {
            if (attempt.userId == userId && attempt.testStcMapId == testStcMapId) {
                out.add(0, attempt);
            }
        }
        return out;
    }

    /**
     * Every user's finished attempts at the test.
     */
    List<TestAttempt> completedTestAttempts(int testStcMapId) {
        List<TestAttempt> out = new ArrayList<>();
        for (TestAttempt attempt : testAttempts.values()) {
            if (attempt.testStcMapId == testStcMapId && attempt.status == TestAttempt.COMPLETED) {
                out.add(attempt);
            }
        }
        return out;
    }

    long nextTestResponseId() {
        return nextTestResponseId++;
    }

    // ---- helpers

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return User.hex(b);
    }

    /**
     * Server-local "yyyy-MM-dd HH:mm:ss", the date form the app parses.
     */
    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * Digits of a phone number, last ten when longer (the profile's mobile10).
     */
    static String mobile10(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}
