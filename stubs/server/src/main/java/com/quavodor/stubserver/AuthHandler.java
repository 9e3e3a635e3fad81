package com.quavodor.stubserver;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Sign-up, sign-in and session endpoints (api-surface.md 4.1): register (E6a) and register-or-login
 * (E6b), password login (E5), logout (E7), forgot password (E4) and the reset link it mails, send OTP
 * (E11), verify mobile (E12) and the session check (E16). A successful sign-in sets the MNATION
 * cookie; later calls are authenticated with it.
 */
final class AuthHandler {

    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final int VERIFY_PASSWORD = 1;
    private static final int VERIFY_OTP = 2;

    private final Store store;

    AuthHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/userapi/v3/register", this::register);
        router.post("/userapi/v3/login", this::login);
        router.post("/userapi/v3/users/_logout", this::logout);
        router.post("/userapi/v1/users/_forgot_password", this::forgotPassword);
        router.post("/userapi/v1/users/_reset_password", this::resetPassword);
        router.post("/verifyapi/v1/verify/_send_otp", this::sendOtp);
        router.post("/verifyapi/v1/verify/_verify_mobile", this::verifyMobile);
        router.get("/userapi/v1/users/_check_shared_session", this::checkSession);
    }

    /**
     * E6: the full registration form (RegisterActivity) or, when the request names a verification
     * type or carries an OTP, register-or-login (AuthManager.doRegisterOrLogin).
     */
    private Reply register(Request r) {
        if (r.form("verification_type") != null || r.form("otp") != null) {
            return registerOrLogin(r);
        }
        String fullName = trim(r.form("fullname"));
        String email = trim(r.form("email"));
        String mobile10 = Store.mobile10(r.form("mobile"));
        String password = r.form("password");
        if (fullName.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter your name"));
        }
        if (!EMAIL.matcher(email).matches()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a valid email address"));
        }
        if (!validMobile(r.form("mobile"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a valid mobile number"));
        }
        if (password == null || password.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a password"));
        }
        if (!password.equals(r.form("confirmpassword"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Passwords do not match"));
        }
        String boardError = ProfileHandler.checkBoardGrade(store.seed, r.form("curriculumId"), r.form("gradeId"));
        if (boardError != null) {
            return Reply.ok(Json.errorA(Json.FAILED, boardError));
        }
        if (store.userByEmail(email) != null) {
            return Reply.ok(Json.errorA(Json.ALREADY_REGISTERED, "This email is already registered. Please log in."));
        }
        if (store.userByMobile(mobile10) != null) {
            return Reply.ok(Json.errorA(Json.ALREADY_REGISTERED, "This mobile number is already registered. Please log in."));
        }
        User user = newUser(r.form("isd"), r.form("mobile"), false);
        ProfileHandler.setName(user, fullName);
        user.set("email", email);
        user.set("curriculum_id", number(r.form("curriculumId")));
        user.set("grade_id", number(r.form("gradeId")));
        user.setPassword(password);
        String referrer = r.header("customref");
        if (referrer != null) {
            user.set("referer", referrer);
        }
        Log.event("Registered user " + user.id + " (" + email + ")");
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.id);
        data.addProperty("Board", user.number("curriculum_id"));
        data.addProperty("Grade", user.number("grade_id"));
        return signedIn(user, data);
    }

    /**
     * E6b: verification_type 2 (OTP, fields mobile, isd, otp) or 1 (password, fields mobile,
     * password); without verification_type the presence of otp means 2. An unknown number is signed
     * up (registrationType 1), a known one signed in (2). Truecaller types (3, 4) cannot be checked
     * here and are refused.
     */
    private Reply registerOrLogin(Request r) {
        int type = r.form("verification_type") != null ? parseInt(r.form("verification_type"))
                : VERIFY_OTP;
        if (type != VERIFY_OTP && type != VERIFY_PASSWORD) {
            return Reply.ok(Json.errorA(Json.FAILED, "This sign-in method is not available. Please use your mobile number."));
        }
        if (!validMobile(r.form("mobile"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a valid mobile number"));
        }
        String mobile10 = Store.mobile10(r.form("mobile"));
        String password = r.form("password");
        if (type == VERIFY_OTP && !store.useOtp(mobile10, r.form("otp"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "The OTP is wrong or has expired"));
        }
        if (type == VERIFY_PASSWORD && (password == null || password.isEmpty())) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a password"));
        }
        User user = store.userByMobile(mobile10);
        JsonObject data = new JsonObject();
        if (user != null) {
            if (type == VERIFY_PASSWORD && !user.checkPassword(password)) {
                return Reply.ok(Json.errorA(Json.FAILED, "Invalid mobile number or password"));
            }
            if (type == VERIFY_OTP) {
                user.set("is_mobile_verified", "1");
            }
            data.addProperty("registrationType", 2);
            data.addProperty("uid", user.id);
        } else {
            String boardError = ProfileHandler.checkBoardGrade(store.seed, r.form("curriculumId"), r.form("gradeId"));
            if (boardError != null) {
                return Reply.ok(Json.errorA(Json.FAILED, boardError));
            }
            user = newUser(r.form("isd"), r.form("mobile"), type == VERIFY_OTP);
            user.set("curriculum_id", number(r.form("curriculumId")));
            user.set("grade_id", number(r.form("gradeId")));
            if (password != null && !password.isEmpty()) {
                user.setPassword(password);
            }
            Log.event("Registered user " + user.id + " (mobile " + mobile10 + ")");
            data.addProperty("registrationType", 1);
            data.addProperty("userId", user.id);
        }
        data.addProperty("Board", user.number("curriculum_id"));
        data.addProperty("Grade", user.number("grade_id"));
        return signedIn(user, data);
    }

    /**
     * E5: username is the email or the mobile number.
     */
    private Reply login(Request r) {
        String username = trim(r.form("username"));
        User user = username.contains("@") ? store.userByEmail(username) : store.userByMobile(Store.mobile10(username));
        if (user == null || !user.checkPassword(r.form("password"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Invalid email or password"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.id);
        data.addProperty("Board", user.number("curriculum_id"));
        data.addProperty("Grade", user.number("grade_id"));
        return signedIn(user, data);
    }

    private Reply logout(Request r) {
        store.closeSession(r);
        return Reply.ok(Json.okA(Json.message("You have been logged out"))).cookie(store.expiredSessionCookie());
    }

    /**
     * E4: mails a one-time reset link for the account's email.
     */
    private Reply forgotPassword(Request r) throws Exception {
        String email = trim(r.form("email"));
        if (!EMAIL.matcher(email).matches()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a valid email address"));
        }
        User user = store.userByEmail(email);
        if (user == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No account is registered with this email"));
        }
        String link = store.seed.configString("reset_link_base") + store.issueResetToken(user.id);
        store.outbox.sendMail(user.get("email"), "Reset your password",
                "Open this link to choose a new password (send new_password and confirm_password): " + link);
        return Reply.ok(Json.okA(Json.message("An email has been sent to " + email + " to reset your password")));
    }

    /**
     * Target of the mailed link: token (in the link) plus new_password and confirm_password.
     */
    private Reply resetPassword(Request r) {
        String token = r.query("token") != null ? r.query("token") : r.form("token");
        String password = r.form("new_password");
        if (password == null || password.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a new password"));
        }
        if (!password.equals(r.form("confirm_password"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Passwords do not match"));
        }
        User user = store.useResetToken(token);
        if (user == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This reset link is invalid or has already been used"));
        }
        user.setPassword(password);
        return Reply.ok(Json.okA(Json.message("Your password has been reset")));
    }

    /**
     * E11: a new OTP for the number, sent by "SMS" (log + file). The answer does not carry it.
     */
    private Reply sendOtp(Request r) throws Exception {
        if (!validMobile(r.form("mobile"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a valid mobile number"));
        }
        store.issueOtp(trim(r.form("isd")), Store.mobile10(r.form("mobile")));
        return Reply.ok(Json.okA(Json.message("OTP sent")));
    }

    /**
     * E12: confirms the signed-in user's own mobile number.
     */
    private Reply verifyMobile(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(trim(r.form("user_id")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only verify your own mobile number"));
        }
        String mobile10 = Store.mobile10(r.form("mobile"));
        if (!mobile10.equals(user.text("mobile10"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "This mobile number is not the one on your profile"));
        }
        if (!store.useOtp(mobile10, r.form("otp"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "The OTP is wrong or has expired"));
        }
        user.set("is_mobile_verified", "1");
        return Reply.ok(Json.okA(Json.message("Your mobile number is verified")));
    }

    /**
     * E16: session_valid "true" for a known MNATION cookie, "false" otherwise (the app then logs out).
     */
    private Reply checkSession(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("session_valid", store.sessionUser(r) != null ? "true" : "false");
        return Reply.ok(Json.okA(data));
    }

    private Reply signedIn(User user, JsonObject data) {
        String token = store.openSession(user.id);
        return Reply.ok(Json.okA(data)).cookie(store.sessionCookie(token));
    }

    private User newUser(String isd, String mobile, boolean mobileVerified) {
        User user = store.createUser();
        user.set("user_type", "1");
        user.set("created", Store.dateTime(user.createdAt));
        user.set("email_verified", "false");
        user.set("isd", trim(isd));
        user.set("mobile", mobile.replaceAll("\\D", ""));
        user.set("mobile10", Store.mobile10(mobile));
        user.set("is_mobile_verified", mobileVerified ? "1" : "0");
        return user;
    }

    static boolean validMobile(String mobile) {
        return mobile != null && mobile.trim().matches("\\+?[0-9 -]{7,18}") && mobile.replaceAll("\\D", "").length() >= 7
                && mobile.replaceAll("\\D", "").length() <= 15;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A number field as stored text: "0" when absent or not a number.
     */
    static String number(String s) {
        return String.valueOf(parseInt(s));
    }
}
