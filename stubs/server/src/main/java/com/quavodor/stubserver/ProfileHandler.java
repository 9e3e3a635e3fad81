package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user's own data (api-surface.md 4.1): profile read (E8) and update (E13, also the
 * picture fields), change password (E14), device details (E9), plus the location look-ups of the
 * same module: country of the caller's address (E10) and pin-code check (E15); the profile and
 * cover pictures' upload (E28) and their serving.
 */
final class ProfileHandler {

    /**
     * Profile keys in the order the profile API lists them.
     */
    private static final String[] PROFILE_KEYS = {"user_type", "email", "created", "email_verified", "alternate_email",
            "gender", "curriculum_id", "curriculum_name", "grade_id", "grade_name", "country_id", "country_name",
            "state_id", "state_name", "city_id", "city_name", "address", "pincode", "isd", "mobile10",
            "is_mobile_verified", "mobile", "dob", "picture", "cover_picture", "md_picture", "sm_picture", "username",
            "first_name", "last_name", "name", "school_name", "section", "school_id", "referer", "mentor_id"};

    /**
     * The parent details a user gives (AskForParentDetailActivity), answered under "parent".
     */
    private static final String[] PARENT_KEYS = {"father_name", "father_mobile", "father_email", "mother_name",
            "mother_mobile", "mother_email"};

    static final String UPLOAD_DOMAIN = "https://upload.study-portal.example/";

    private final Store store;

    ProfileHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/userapi/v3/users/{uid}?type=profile", this::profile);
        router.post("/userapi/v3/users/{uid}", this::updateProfile);
        router.post("/userapi/v3/users/{uid}/_change_password", this::changePassword);
        router.post("/userapi/v1/users/{uid}", this::deviceDetails);
        router.get("/userapi/location?op_code=ip_location", this::ipLocation);
        router.get("/userapi/cities?op_code=validate_pincode", this::validatePincode);
    }

    /**
     * The session's user when the path names that same user; null otherwise (see ownUserError).
     */
    private User ownUser(Request r) {
        User user = store.sessionUser(r);
        return user != null && String.valueOf(user.id).equals(r.pathVar("uid")) ? user : null;
    }

    private Reply ownUserError(Request r) {
        if (store.sessionUser(r) == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        return Reply.ok(Json.errorA(Json.FAILED, "You can only access your own account"));
    }

    private Reply profile(Request r) {
        User user = ownUser(r);
        if (user == null) {
            return ownUserError(r);
        }
        return Reply.ok(profileEnvelope(user));
    }

    /**
     * E13: one or more profile fields; all are checked before any is stored. Answers the whole
     * profile, as E8 does.
     */
    private Reply updateProfile(Request r) {
        User user = ownUser(r);
        if (user == null) {
            return ownUserError(r);
        }
        Map<String, String> fields = r.formFields();
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String key = e.getKey();
            String value = e.getValue().trim();
            String error = null;
            switch (key) {
                case "first_name":
                    error = value.isEmpty() ? "Please enter your first name" : null;
                    break;
                case "last_name":
                case "address":
                case "section":
                    break;
                case "username":
                    if (value.isEmpty()) {
                        error = "Please enter a username";
                    } else if (usernameTaken(value, user)) {
                        error = "This username is taken";
                    }
                    break;
                case "email": {
                    User other = store.userByEmail(value);
                    if (!AuthHandler.EMAIL.matcher(value).matches()) {
                        error = "Please enter a valid email address";
                    } else if (other != null && other != user) {
                        error = "This email is already registered";
                    }
                    break;
                }
                case "alternate_email":
                    error = value.isEmpty() || AuthHandler.EMAIL.matcher(value).matches() ? null : "Please enter a valid email address";
                    break;
                case "gender":
                    error = value.equals("M") || value.equals("F") ? null : "Gender must be M or F";
                    break;
                case "dob":
                    error = validDob(value) ? null : "Please enter a valid date of birth";
                    break;
                case "pincode":
                    error = value.matches("\\d{4,10}") ? null : "Please enter a valid pin code";
                    break;
                case "isd":
                    error = value.matches("\\+?\\d{1,4}") ? null : "Please enter a valid country code";
                    break;
                case "mobile": {
                    User other = store.userByMobile(Store.mobile10(value));
                    if (!AuthHandler.validMobile(value)) {
                        error = "Please enter a valid mobile number";
                    } else if (other != null && other != user) {
                        error = "This mobile number is already registered";
                    }
                    break;
                }
                case "country_id":
                    error = store.seed.country(AuthHandler.parseInt(value)) != null ? null : "Unknown country";
                    break;
                case "state_id":
                    error = store.seed.state(AuthHandler.parseInt(value)) != null ? null : "Unknown state";
                    break;
                case "city_id":
                    error = store.seed.city(AuthHandler.parseInt(value)) != null ? null : "Unknown city";
                    break;
                case "school_id":
                    error = store.school(AuthHandler.parseInt(value)) != null ? null : "Unknown school";
                    break;
                case "curriculum_id":
                case "grade_id":
                case "father_name":
                case "mother_name":
                    break;
                case "father_mobile":
                case "mother_mobile":
                    error = value.isEmpty() || AuthHandler.validMobile(value) ? null : "Please enter a valid mobile number";
                    break;
                case "father_email":
                case "mother_email":
                    error = value.isEmpty() || AuthHandler.EMAIL.matcher(value).matches() ? null : "Please enter a valid email address";
                    break;
                case "user_image":
                case "cover_picture":
                    error = value.startsWith("http://") || value.startsWith("https://") ? null : "Invalid picture address";
                    break;
                default:
                    continue;
            }
            if (error != null) {
                return Reply.ok(Json.errorA(Json.FAILED, error));
            }
            changes.put(key, value);
        }
        if (changes.containsKey("curriculum_id") || changes.containsKey("grade_id")) {
            String board = changes.containsKey("curriculum_id") ? changes.get("curriculum_id") : user.text("curriculum_id");
            String grade = changes.containsKey("grade_id") ? changes.get("grade_id") : user.text("grade_id");
            String error = checkBoardGrade(store.seed, board, grade);
            if (error != null) {
                return Reply.ok(Json.errorA(Json.FAILED, error));
            }
        }
        if (changes.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Nothing to update"));
        }
        for (Map.Entry<String, String> e : changes.entrySet()) {
            apply(user, e.getKey(), e.getValue());
        }
        return Reply.ok(profileEnvelope(user));
    }

    private static void apply(User user, String key, String value) {
        switch (key) {
            case "first_name":
            case "last_name":
                user.set(key, value);
                user.set("name", (user.text("first_name") + " " + user.text("last_name")).trim());
                break;
            case "email":
                if (!value.equalsIgnoreCase(user.text("email"))) {
                    user.set("email_verified", "false");
                }
                user.set("email", value);
                break;
            case "mobile":
                String mobile10 = Store.mobile10(value);
                if (!mobile10.equals(user.text("mobile10"))) {
                    user.set("is_mobile_verified", "0");
                }
                user.set("mobile", value.replaceAll("\\D", ""));
                user.set("mobile10", mobile10);
                break;
            case "dob":
                user.set(key, dob(value));
                break;
            case "user_image":
                user.set("picture", value);
                user.set("md_picture", value);
                user.set("sm_picture", value);
                break;
            case "country_id":
            case "state_id":
            case "city_id":
            case "school_id":
            case "curriculum_id":
            case "grade_id":
                user.set(key, AuthHandler.number(value));
                break;
            default:
                user.set(key, value);
                break;
        }
    }

    /**
     * E14: the old password must match, unless the account has none yet (OTP sign-up).
     */
    private Reply changePassword(Request r) {
        User user = ownUser(r);
        if (user == null) {
            return ownUserError(r);
        }
        String newPassword = r.form("new_password");
        if (user.hasPassword() && !user.checkPassword(r.form("old_password"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Your current password is wrong"));
        }
        if (newPassword == null || newPassword.trim().isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a new password"));
        }
        if (!newPassword.equals(r.form("confirm_password"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Passwords do not match"));
        }
        user.setPassword(newPassword);
        return Reply.ok(Json.okA(Json.message("Your password has been changed")));
    }

    /**
     * E9: JSON {"metadata_device":{manufacturer, brand, product, model, netConnection, networkType, carrier}}.
     */
    private Reply deviceDetails(Request r) {
        User user = ownUser(r);
        if (user == null) {
            return ownUserError(r);
        }
        JsonObject body = r.json();
        if (body == null || !body.has("metadata_device") || !body.get("metadata_device").isJsonObject()) {
            return Reply.ok(Json.errorA(Json.FAILED, "metadata_device is required"));
        }
        user.device = body.getAsJsonObject("metadata_device");
        return Reply.ok(Json.okA(Json.message("Device details saved")));
    }

    /**
     * E10: the country of the caller's address, from the seed's address ranges.
     */
    private Reply ipLocation(Request r) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(r.remoteAddress);
        for (JsonElement e : store.seed.locations.getAsJsonArray("ip_locations")) {
            JsonObject range = e.getAsJsonObject();
            if (inRange(address, Json.s(range, "cidr"))) {
                JsonObject country = store.seed.country(Json.i(range, "country_id"));
                JsonObject data = new JsonObject();
                data.addProperty("ip", r.remoteAddress);
                data.addProperty("country_id", Json.i(country, "id"));
                data.addProperty("country_name", Json.s(country, "name"));
                data.addProperty("country_code", Json.s(country, "code"));
                data.addProperty("is_active", Json.i(country, "is_active"));
                data.addProperty("geoip_id", Json.i(range, "geoip_id"));
                return Reply.ok(Json.okA(data));
            }
        }
        return Reply.ok(Json.errorA(Json.FAILED, "No location is known for " + r.remoteAddress));
    }

    /**
     * E15: is_valid when some city of the seed has this pin code.
     */
    private Reply validatePincode(Request r) {
        String pincode = AuthHandler.trim(r.query("pincode"));
        if (pincode.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter a pin code"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_valid", store.seed.cityOfPincode(pincode) != null);
        return Reply.ok(Json.okA(data));
    }

    private JsonObject profileEnvelope(User user) {
        Seed seed = store.seed;
        JsonObject profile = new JsonObject();
        profile.addProperty("uid", user.id);
        for (String key : PROFILE_KEYS) {
            profile.addProperty(key, user.text(key));
        }
        profile.addProperty("curriculum_name", name(seed.board(user.number("curriculum_id"))));
        profile.addProperty("grade_name", name(seed.grade(user.number("grade_id"))));
        profile.addProperty("country_name", name(seed.country(user.number("country_id"))));
        profile.addProperty("state_name", name(seed.state(user.number("state_id"))));
        profile.addProperty("city_name", name(seed.city(user.number("city_id"))));
        JsonObject school = store.school(user.number("school_id"));
        profile.addProperty("school_name", name(school));

        JsonObject data = new JsonObject();
        data.add("profile", profile);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("paid", store.paidStatus(user.id, System.currentTimeMillis()));
        data.add("subscription", subscription);
        JsonObject parent = new JsonObject();
        for (String key : PARENT_KEYS) {
            parent.addProperty(key, user.text(key));
        }
        data.add("parent", parent);
        if (school != null) {
            JsonObject s = new JsonObject();
            s.addProperty("id", Json.i(school, "id"));
            s.addProperty("name", Json.s(school, "name"));
            s.addProperty("address", Json.s(school, "address"));
            s.addProperty("image", Json.s(school, "image"));
            s.addProperty("country_id", Json.i(school, "country_id"));
            s.addProperty("state_id", Json.i(school, "state_id"));
            s.addProperty("city_id", Json.i(school, "city_id"));
            s.addProperty("country_name", name(seed.country(Json.i(school, "country_id"))));
            s.addProperty("state_name", name(seed.state(Json.i(school, "state_id"))));
            s.addProperty("city_name", name(seed.city(Json.i(school, "city_id"))));
            data.add("school", s);
        }
        return Json.okA(data);
    }

    private boolean usernameTaken(String username, User self) {
        for (User u : store.users()) {
            if (u != self && username.equalsIgnoreCase(u.get("username"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the board/grade pair may be stored: both unset ("0"/empty), or an active board and a
     * grade of that board (inactive grades included: the app offers grade 24 itself).
     */
    static String checkBoardGrade(Seed seed, String boardText, String gradeText) {
        int boardId = AuthHandler.parseInt(boardText);
        int gradeId = AuthHandler.parseInt(gradeText);
        if (boardId == 0 && gradeId == 0) {
            return null;
        }
        JsonObject board = seed.board(boardId);
        if (board == null || Json.i(board, "isActive") != 1) {
            return "Please choose a valid board";
        }
        if (gradeId == 0) {
            return null;
        }
        JsonObject grade = seed.grade(gradeId);
        if (grade == null || Json.i(grade, "curriculumId") != boardId) {
            return "Please choose a valid grade for " + Json.s(board, "name");
        }
        return null;
    }

    static void setName(User user, String fullName) {
        String name = fullName.trim().replaceAll("\\s+", " ");
        int space = name.indexOf(' ');
        user.set("first_name", space < 0 ? name : name.substring(0, space));
        user.set("last_name", space < 0 ? "" : name.substring(space + 1));
        user.set("name", name);
    }

    private static String name(JsonObject o) {
        return o == null ? "" : Json.s(o, "name");
    }

    /**
     * A past date written yyyy-M-d (the app sends month and day without leading zeros).
     */
    private static boolean validDob(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            Date date = format.parse(value);
            return value.matches("\\d{4}-\\d{1,2}-\\d{1,2}") && date.before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The date as yyyy-MM-dd, the form the profile answers.
     */
    private static String dob(String value) {
        String[] parts = value.split("-");
        return String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * Whether the address lies in the "address/bits" range (IPv4 or IPv6).
     */
    static boolean inRange(InetAddress address, String cidr) throws UnknownHostException {
        int slash = cidr.indexOf('/');
        byte[] network = InetAddress.getByName(cidr.substring(0, slash)).getAddress();
        int bits = Integer.parseInt(cidr.substring(slash + 1));
        byte[] bytes = address.getAddress();
        if (bytes.length != network.length) {
            return false;
        }
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((bytes[i / 8] & mask) != (network[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
