package com.quavodor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * id), OTPs, password-reset tokens, free trials, shipment addresses, orders and gateway transactions,
 * video feedback, practice answers and test attempts, questions to experts with their chats, chat
 * users and uploaded files, live-class student maps, the Ask & Answer posts (Qna), the social posts
 * (Social), plus the read-only seed catalogue.
 * Callers hold the store's lock (the Router takes it around every handler).
 */
final class Store {

    static final String SESSION_COOKIE = "MNATION";

    private static final SecureRandom RANDOM = new SecureRandom();

    final Seed seed;
    final Outbox outbox;
    final TokenVerifier tokenVerifier;
    final Qna qna = new Qna();
    final Social social = new Social();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Long> resetTokens = new HashMap<>();
    private final Map<Long, Trial> trials = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Long, Doubt> doubts = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, ChatUser> chatUsers = new HashMap<>();
    private final Map<Long, Address> addresses = new HashMap<>();
    private final Map<String, String> transactions = new HashMap<>();
    private final List<JsonObject> videoFeedback = new ArrayList<>();
    private final Map<Long, Map<String, JsonObject>> practiceAnswers = new HashMap<>();
    private final Map<Long, TestAttempt> testAttempts = new LinkedHashMap<>();
    private final List<StudentMap> studentMaps = new ArrayList<>();
    /**
     * Push registrations by package id and device id: the form the app last posted, with the user
     * signed in on that device (none after a logged-out registration).
     */
    final Map<String, JsonObject> pushDevices = new HashMap<>();
    private long nextUserId = 1001;
    private int nextStudentMapId = 1;
    private long nextAddressId = 5001;
    private long nextOrderId = 7001;
    private long nextQuestionId = 5001;
    private long nextAnswerId = 8001;
    private long nextTestUserId = 50001;
    private long nextTestResponseId = 900001;
    private final List<JsonObject> addedSchools = new ArrayList<>();
    private int nextSchoolId = 9001;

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

    /**
     * An uploaded file (question picture, chat attachment), served by its key.
     */
    static final class StoredFile {
        final String key;
        final String name;
        final String contentType;
        final byte[] bytes;

        StoredFile(String key, String name, String contentType, byte[] bytes) {
            this.key = key;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * A user of the chat service, with the key of the device it logged in from.
     */
    static final class ChatUser {
        final String userId;
        final String displayName;
        private final String passwordSalt;
        private final String passwordHash;
        String deviceKey;
        String pushToken;

        ChatUser(String userId, String displayName, String password) {
            this.userId = userId;
            this.displayName = displayName;
            this.passwordSalt = randomHex(16);
            this.passwordHash = User.hash(passwordSalt, password);
        }

        boolean checkPassword(String password) {
            return password != null && passwordHash.equals(User.hash(passwordSalt, password));
        }
    }

    static final class Address {
        final long id;
        final long userId;
        final int countryId;
        final int stateId;
        final int cityId;
        final String pincode;
        final String postalAddress;

        Address(long id, long userId, int countryId, int stateId, int cityId, String pincode, String postalAddress) {
            this.id = id;
            this.userId = userId;
            this.countryId = countryId;
            this.stateId = stateId;
            this.cityId = cityId;
            this.pincode = pincode;
            this.postalAddress = postalAddress;
        }
    }

    /**
     * A student's place in one live class: made when the student enrols in the class's batch;
     * attended once the student has entered the class while it ran.
     */
    static final class StudentMap {
        final int id;
        final long userId;
        final int classId;
        boolean attended;

        StudentMap(int id, long userId, int classId) {
            this.id = id;
            this.userId = userId;
            this.classId = classId;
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

    /**
     * An account that exists before the server starts (seed), under its own id below the ids
     * given to new users.
     */
    User addSeedUser(long id) {
        User user = new User(id, System.currentTimeMillis());
        users.put(id, user);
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
     * True when an active order of the user unlocks doubts on chat for the subject.
     */
    boolean hasDoubtsOnChat(long userId, int subjectId, long now) {
        for (Order order : orders(userId, true, now)) {
            if (order.access == null) {
                continue;
            }
            for (JsonElement e : order.access) {
                JsonObject row = e.getAsJsonObject();
                if (Json.i(row, "is_doubt_on_chat") > 0 && Json.i(row, "subject_id") == subjectId) {
                    return true;
                }
            }
        }
        return false;
    }

    long newOrderId() {
        return nextOrderId++;
    }

    void addOrder(Order order) {
        orders.add(order);
    }

    /**
     * The products of the order with this order-payment id, in the order they were bought.
     */
    List<Order> ordersOfPayment(String orderPaymentId) {
        List<Order> out = new ArrayList<>();
        for (Order order : orders) {
            if (order.orderPaymentId.equals(orderPaymentId)) {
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

    // ---- questions to experts

    Doubt addDoubt(long userId, String html, int curriculumId, int gradeId, int subjectId, int textbookId,
                   int chapterId, boolean toExpert, long now) {
        Doubt doubt = new Doubt(nextQuestionId++, userId, html, curriculumId, gradeId, subjectId, textbookId,
                chapterId, now, toExpert ? Doubt.State.WAITING : Doubt.State.NORMAL);
        doubts.put(doubt.id, doubt);
        return doubt;
    }

    /**
     * The question, its chat closed first when the chat time is over; null when unknown.
     */
    Doubt doubt(long id, long now) {
        Doubt doubt = doubts.get(id);
        if (doubt != null && doubt.state == Doubt.State.CHATTING && now >= doubt.chatEnd) {
            closeChat(doubt);
        }
        return doubt;
    }

    /**
     * All questions, newest first, chats whose time is over closed.
     */
    List<Doubt> doubts(long now) {
        List<Doubt> out = new ArrayList<>();
        for (Long id : doubts.keySet()) {
            out.add(0, doubt(id, now));
        }
        return out;
    }

    /**
     * The number of expert questions the user has asked.
     */
    int expertQuestionCount(long userId) {
        int count = 0;
        for (Doubt doubt : doubts.values()) {
            if (doubt.userId == userId && doubt.isExpertQuestion()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The chat is kept as the expert's answer.
     */
    void closeChat(Doubt doubt) {
        doubt.state = Doubt.State.CLOSED;
        doubt.answerId = nextAnswerId++;
    }

    Doubt doubtByAnswer(long answerId) {
        for (Doubt doubt : doubts.values()) {
            if (doubt.answerId == answerId && doubt.state == Doubt.State.CLOSED) {
                return doubt;
            }
        }
        return null;
    }

    // ---- schools

    /**
     * A school of the seed or one a user added, or null.
     */
    JsonObject school(int id) {
        JsonObject school = seed.school(id);
        if (school != null) {
            return school;
        }
        for (JsonObject added : addedSchools) {
            if (Json.i(added, "id") == id) {
                return added;
            }
        }
        return null;
    }

    List<JsonObject> schools() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.schools) {
            all.add(e.getAsJsonObject());
        }
        all.addAll(addedSchools);
        return all;
    }

    JsonObject addSchool(String name, String address, int countryId, int stateId, int cityId) {
        JsonObject school = new JsonObject();
        school.addProperty("id", nextSchoolId++);
        school.addProperty("name", name);
        school.addProperty("address", address);
        school.addProperty("image", "");
        school.addProperty("country_id", countryId);
        school.addProperty("state_id", stateId);
        school.addProperty("city_id", cityId);
        addedSchools.add(school);
        return school;
    }

    // ---- files

    StoredFile storeFile(String name, String contentType, byte[] bytes) {
        StoredFile file = new StoredFile(randomHex(16), name, contentType, bytes);
        files.put(file.key, file);
        return file;
    }

    StoredFile file(String key) {
        return files.get(key);
    }

    // ---- chat users

    ChatUser chatUser(String userId) {
        return chatUsers.get(userId);
    }

    ChatUser addChatUser(String userId, String displayName, String password) {
        ChatUser chatUser = new ChatUser(userId, displayName, password);
        chatUsers.put(userId, chatUser);
        return chatUser;
    }

    // ---- shipment addresses

    Address addAddress(long userId, int countryId, int stateId, int cityId, String pincode, String postalAddress) {
        Address address = new Address(nextAddressId++, userId, countryId, stateId, cityId, pincode, postalAddress);
        addresses.put(address.id, address);
        return address;
    }

    Address address(long id) {
        return addresses.get(id);
    }

    // ---- gateway transactions

    /**
     * A new transaction id for one payment attempt on the order.
     */
    String newTransaction(String orderPaymentId) {
        String txnId = orderPaymentId + "-" + randomHex(4);
        transactions.put(txnId, orderPaymentId);
        return txnId;
    }

    /**
     * The order-payment id the transaction was started for, or null.
     */
    String transactionOrder(String txnId) {
        return txnId == null ? null : transactions.get(txnId);
    }

    // ---- content access

    /**
     * True when the user may open the paid content of a course's subject: an active order grants
     * that course (its access row names no subject, or this one), or the user's free trial is
     * running.
     */
    boolean hasAccess(long userId, int courseId, int subjectId, long now) {
        Trial trial = trials.get(userId);
        if (trial != null && trial.startMillis <= now && now < trial.endMillis) {
            return true;
        }
        for (Order order : orders(userId, true, now)) {
            if (order.access == null) {
                continue;
            }
            for (JsonElement e : order.access) {
                JsonObject row = e.getAsJsonObject();
                int rowSubject = Json.i(row, "subject_id");
                if (Json.i(row, "course_id") == courseId && (rowSubject == 0 || rowSubject == subjectId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- video feedback

    void addVideoFeedback(JsonObject feedback) {
        videoFeedback.add(feedback);
    }

    /**
     * The user's feedback on a video, newest first.
     */
    List<JsonObject> videoFeedback(long userId, int videoId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : videoFeedback) {
            if (Json.i(f, "userId") == userId && Json.i(f, "videoId") == videoId) {
                out.add(0, f);
            }
        }
        return out;
    }

    // ---- practice questions and tests

    /**
     * Keeps the user's latest answer per question (the app re-sends answers it could not sync).
     */
    void savePracticeAnswer(long userId, JsonObject answer) {
        Map<String, JsonObject> answers = practiceAnswers.get(userId);
        if (answers == null) {
            answers = new LinkedHashMap<>();
            practiceAnswers.put(userId, answers);
        }
        answers.put(Json.s(answer, "questionId"), answer);
    }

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

    // ---- live-class student maps

    StudentMap studentMap(long userId, int classId) {
        for (StudentMap map : studentMaps) {
            if (map.userId == userId && map.classId == classId) {
                return map;
            }
        }
        return null;
    }

    List<StudentMap> studentMapsOfClass(int classId) {
        List<StudentMap> out = new ArrayList<>();
        for (StudentMap map : studentMaps) {
            if (map.classId == classId) {
                out.add(map);
            }
        }
        return out;
    }

    /**
     * The student's map for the class, made when there is none yet.
     */
    StudentMap addStudentMap(long userId, int classId) {
        StudentMap map = studentMap(userId, classId);
        if (map == null) {
            map = new StudentMap(nextStudentMapId++, userId, classId);
            studentMaps.add(map);
        }
        return map;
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
