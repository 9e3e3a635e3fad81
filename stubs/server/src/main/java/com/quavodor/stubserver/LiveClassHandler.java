package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Live classes (api-surface.md 4.6 paid, 4.7 free) and the server clock the app's live-class
 * screens follow. Classes, batches, professors, seed students with their enrolments and class
 * feedback come from seed/live_classes.json; a class starts start_minutes after the minute the
 * server started in, so there are past, live and upcoming classes whenever it runs. Source 2 is
 * the paid tuition, source 1 the free classes. A student enrols in a free class's batch and then
 * has a student map in each class of it; fetching the attendee URL of a running class marks it
 * attended, and attendance is counted from those maps. Paid lists use envelope B (status
 * "success"), the v2 and user APIs envelope A.
 */
final class LiveClassHandler {

    private static final int SOURCE_FREE = 1;
    private static final int SOURCE_PAID = 2;
    private static final String MEDIA = "https://srv1.media.example";
    private static final String CLASSROOM = "https://www.learnhub.example/classroom/";
    /**
     * The free-class API writes its times in the server's own zone, as the app reads them.
     */
    private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("Asia/Calcutta");

    private final Store store;
    private final long anchor;
    private final Map<Integer, JsonObject> professors = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> batches = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> classes = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    LiveClassHandler(Store store) {
        this.store = store;
        anchor = System.currentTimeMillis() / 60_000L * 60_000L;
        JsonObject seed = store.seed.liveClasses;
        index(seed.getAsJsonArray("professors"), professors);
        index(seed.getAsJsonArray("batches"), batches);
        index(seed.getAsJsonArray("classes"), classes);
        for (JsonElement e : seed.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            User user = store.addSeedUser(Json.i(s, "id"));
            user.set("first_name", Json.s(s, "first_name"));
            user.set("last_name", Json.s(s, "last_name"));
            user.set("name", Json.s(s, "first_name") + " " + Json.s(s, "last_name"));
            user.set("curriculum_id", String.valueOf(Json.i(s, "curriculum_id")));
            user.set("grade_id", String.valueOf(Json.i(s, "grade_id")));
            user.set("school_id", String.valueOf(Json.i(s, "school_id")));
        }
        for (JsonElement e : seed.getAsJsonArray("enrolments")) {
            JsonObject en = e.getAsJsonObject();
            enrolInBatch(Json.i(en, "user_id"), Json.i(en, "batch_id"));
            for (JsonElement attended : en.getAsJsonArray("attended")) {
                store.studentMap(Json.i(en, "user_id"), attended.getAsInt()).attended = true;
            }
        }
        for (JsonElement e : seed.getAsJsonArray("feedback")) {
            feedback.add(e.getAsJsonObject());
        }
    }

    void register(Router router) {
        router.get("/etutorapi/v1/classes?projection=details", this::paidClasses);
        router.get("/etutorapi/v1/professors", this::paidProfessors);
        router.get("/contentapi/v1/chapters", this::chapters);
        router.get("/etutorapi/v1/student_maps?projection=attendance", this::attendance);
        router.get("/etutorapi/v1/classes?projection=reporting_view", this::attendanceReport);
        router.get("/etutorapi/v1/classes?projection=freemiumV2", this::freeClasses);
        router.get("/etutorapi/v1/classes/{classId}?projection=freemium", this::freeClass);
        router.get("/etutorapi/v2/professors?type=details", this::professorProfiles);
        router.post("/etutorapi/v2/batches/{batchId}/students/{uid}", this::enrol);
        router.get("/etutorapi/v1/class_feedback", this::classFeedback);
        router.post("/userapi/v1/search", this::userSearch);
        router.get("/etutorapi/v1/student_maps?filter[smap_class_id]", this::myClasses);
        router.get("/etutorapi/v1/student_maps?projection=total", this::enrolledCounts);
        router.get("/etutorapi/v1/student_maps?projection=getAttendeeUrl&filter[smap_class_id]", this::attendeeUrl);
    }

    // ---- paid classes (4.6)

    /**
     * E65: the paid classes of filter[course_id] in the subjects of filter[subject_id], earliest
     * first, each with the student's own attendee URL; recordings once a class has ended.
     */
    private Reply paidClasses(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        int courseId = AuthHandler.parseInt(r.query("filter[course_id]"));
        Set<Integer> subjectIds = ids(r.query("filter[subject_id]"));
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (JsonObject c : sorted(SOURCE_PAID, courseId, subjectIds)) {
            int classId = Json.i(c, "id");
            boolean ended = now >= end(c);
            JsonObject o = new JsonObject();
            o.addProperty("class_id", String.valueOf(classId));
            o.addProperty("professor_id", String.valueOf(Json.i(c, "professor_id")));
            o.addProperty("chapter_id", String.valueOf(Json.i(c, "chapter_id")));
            o.addProperty("course_id", String.valueOf(Json.i(c, "course_id")));
            o.addProperty("subject_id", String.valueOf(Json.i(c, "subject_id")));
            o.addProperty("chapter_name", chapterName(c));
            o.addProperty("batch_id", String.valueOf(Json.i(c, "batch_id")));
            o.addProperty("title", Json.s(c, "title"));
            o.addProperty("description", Json.s(c, "description"));
            o.addProperty("res_recording_url", "");
            o.addProperty("has_mn_recording", ended ? "1" : "0");
            o.addProperty("mn_recording_url", ended ? recordingUrl(classId) : "");
            o.addProperty("guest_url", "");
            o.addProperty("smap_attendee_url", CLASSROOM + classId + "/" + user.id);
            o.addProperty("notes_url", notesUrl(c));
            o.addProperty("html_notes_url", "");
            o.addProperty("is_free_class", "0");
            o.addProperty("display_time_duration", String.valueOf(Json.i(c, "duration")));
            o.addProperty("start_time", Store.dateTime(start(c)));
            JsonArray tests = new JsonArray();
            for (JsonElement testId : c.getAsJsonArray("test_ids")) {
                JsonObject t = new JsonObject();
                t.addProperty("test_id", String.valueOf(testId.getAsInt()));
                tests.add(t);
            }
            o.add("test_details", tests);
            o.add("slo_details", c.getAsJsonArray("slos"));
            data.add(o);
        }
        return Reply.ok(okB(data));
    }

    /**
     * E66: the professors of filter[prof_id].
     */
    private Reply paidProfessors(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject p : professorsOf(r.query("filter[prof_id]"))) {
            JsonObject o = new JsonObject();
            o.addProperty("prof_id", String.valueOf(Json.i(p, "id")));
            o.addProperty("prof_name", Json.s(p, "name"));
            o.addProperty("prof_qualification", Json.s(p, "qualification"));
            o.addProperty("prof_image", professorImage(p));
            data.add(o);
        }
        return Reply.ok(okB(data));
    }

    /**
     * E34: the chapters of filters[id] with their names and pictures, limited to the fields of
     * "projection" when given.
     */
    private Reply chapters(Request r) {
        Set<Integer> chapterIds = ids(r.query("filters[id]"));
        if (chapterIds == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "filters[id] is required"));
        }
        Set<String> projection = null;
        if (r.query("projection") != null) {
            projection = new LinkedHashSet<>();
            for (String field : r.query("projection").split(",")) {
                projection.add(field.trim());
            }
        }
        JsonArray data = new JsonArray();
        for (int chapterId : chapterIds) {
            JsonObject chapter = store.seed.chapter(chapterId);
            if (chapter != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(chapterId));
                o.addProperty("name", Json.s(chapter, "name"));
                o.addProperty("fullImgUrl", MEDIA + "/img/chapters/" + chapterId + ".png");
                data.add(Json.project(o, projection));
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E67: per subject of filter[subject_id], the classes of the course and source that started
     * within filter[start_time]..filter[end_time] (seconds, each when given) and have ended, and
     * how many of them the student attended.
     */
    private Reply attendance(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        Set<Integer> subjectIds = ids(r.query("filter[subject_id]"));
        if (subjectIds == null) {
            return Reply.ok(errorB(Json.FAILED, "filter[subject_id] is required"));
        }
        int courseId = AuthHandler.parseInt(r.query("filter[course_id]"));
        int source = r.query("filter[source_id]") == null ? SOURCE_PAID : AuthHandler.parseInt(r.query("filter[source_id]"));
        long from = r.query("filter[start_time]") == null ? Long.MIN_VALUE : AuthHandler.parseInt(r.query("filter[start_time]")) * 1000L;
        long to = r.query("filter[end_time]") == null ? Long.MAX_VALUE : AuthHandler.parseInt(r.query("filter[end_time]")) * 1000L;
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (int subjectId : subjectIds) {
            int total = 0;
            int attended = 0;
            for (JsonObject c : sorted(source, courseId, null)) {
                if (Json.i(c, "subject_id") == subjectId && start(c) >= from && start(c) <= to && end(c) <= now) {
                    total++;
                    Store.StudentMap map = store.studentMap(user.id, Json.i(c, "id"));
                    if (map != null && map.attended) {
                        attended++;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("subject_id", String.valueOf(subjectId));
            o.addProperty("not_attended", String.valueOf(total - attended));
            o.addProperty("attended", String.valueOf(attended));
            o.addProperty("total", String.valueOf(total));
            data.add(o);
        }
        return Reply.ok(okB(data));
    }

    /**
     * E68: the ended classes of the course and subjects up to filter[end_time] (milliseconds),
     * latest first, paged by offset and limit, each with whether the student attended it.
     */
    private Reply attendanceReport(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        int courseId = AuthHandler.parseInt(r.query("filter[course_id]"));
        int source = r.query("filter[source_id]") == null ? SOURCE_PAID : AuthHandler.parseInt(r.query("filter[source_id]"));
        long to = r.query("filter[end_time]") == null ? System.currentTimeMillis() : Long.parseLong(r.query("filter[end_time]").trim());
        int offset = AuthHandler.parseInt(r.query("offset"));
        int limit = r.query("limit") == null ? 10 : AuthHandler.parseInt(r.query("limit"));
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject c : sorted(source, courseId, ids(r.query("filter[subject_id]")))) {
            if (end(c) <= Math.min(to, System.currentTimeMillis())) {
                ended.add(0, c);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < ended.size() && i < offset + limit; i++) {
            JsonObject c = ended.get(i);
            Store.StudentMap map = store.studentMap(user.id, Json.i(c, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("class_id", String.valueOf(Json.i(c, "id")));
            o.addProperty("title", Json.s(c, "title"));
            o.addProperty("subject_id", String.valueOf(Json.i(c, "subject_id")));
            o.addProperty("chapter_name", chapterName(c));
            o.addProperty("start_time", Store.dateTime(start(c)));
            o.addProperty("is_attended", map != null && map.attended ? "1" : "0");
            data.add(o);
        }
        return Reply.ok(okB(data));
    }

    // ---- free classes (4.7)

    /**
     * E69: the free classes of filter[course_id] (and filter[subject_id] when given), from
     * filter[dt] (seconds, today's midnight) on when given, each as the student sees it.
     */
    private Reply freeClasses(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        int courseId = AuthHandler.parseInt(r.query("filter[course_id]"));
        Set<Integer> subjectIds = ids(r.query("filter[subject_id]"));
        long from = r.query("filter[dt]") == null ? Long.MIN_VALUE : AuthHandler.parseInt(r.query("filter[dt]")) * 1000L;
        JsonArray data = new JsonArray();
        for (JsonObject c : sorted(SOURCE_FREE, courseId, subjectIds)) {
            if (start(c) >= from) {
                data.add(freeClassJson(c, user));
            }
        }
        return Reply.ok(okB(data));
    }

    /**
     * E70: one free class, when it belongs to filter[course_id] and filter[subject_id]; an empty
     * list otherwise.
     */
    private Reply freeClass(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        JsonObject c = classes.get(AuthHandler.parseInt(r.pathVar("classId")));
        JsonArray data = new JsonArray();
        if (c != null && source(c) == SOURCE_FREE
                && matches(r.query("filter[course_id]"), Json.i(c, "course_id"))
                && matches(r.query("filter[subject_id]"), Json.i(c, "subject_id"))) {
            data.add(freeClassJson(c, user));
        }
        return Reply.ok(okB(data));
    }

    private JsonObject freeClassJson(JsonObject c, User user) {
        int classId = Json.i(c, "id");
        JsonObject batch = batches.get(Json.i(c, "batch_id"));
        Store.StudentMap map = store.studentMap(user.id, classId);
        boolean ended = System.currentTimeMillis() >= end(c);
        JsonObject o = new JsonObject();
        o.addProperty("class_id", String.valueOf(classId));
        o.addProperty("batch_id", String.valueOf(Json.i(c, "batch_id")));
        o.addProperty("title", Json.s(c, "title"));
        o.addProperty("duration", String.valueOf(Json.i(c, "duration")));
        o.addProperty("has_mn_recording", ended ? "1" : "0");
        o.addProperty("start_time", serverZoneTime(start(c)));
        o.addProperty("stime_info", serverZoneTime(System.currentTimeMillis()));
        o.addProperty("chapter_name", chapterName(c));
        o.addProperty("res_recording_url", "");
        o.addProperty("mn_recording_url", ended ? recordingUrl(classId) : "");
        o.addProperty("notes_url", notesUrl(c));
        o.addProperty("course_id", String.valueOf(Json.i(c, "course_id")));
        o.addProperty("subject_id", String.valueOf(Json.i(c, "subject_id")));
        o.addProperty("chapter_id", String.valueOf(Json.i(c, "chapter_id")));
        o.addProperty("description", Json.s(c, "description"));
        o.addProperty("image", "/img/live_classes/" + classId + ".png");
        o.addProperty("desktop_thumbnail", "/img/live_classes/" + classId + "_wide.png");
        o.addProperty("professor_id", String.valueOf(Json.i(c, "professor_id")));
        o.addProperty("smap_id", map == null ? 0 : map.id);
        o.addProperty("smap_class_id", map == null ? "0" : String.valueOf(classId));
        o.addProperty("smap_attendee_url", map == null ? "" : attendeeUrl(classId, map));
        o.addProperty("class_langs", Json.s(batch, "language"));
        o.addProperty("batch_name", Json.s(batch, "name"));
        o.addProperty("attendee_limit", Json.i(batch, "attendee_limit"));
        o.addProperty("interested_student_count", store.studentMapsOfClass(classId).size());
        o.addProperty("guest_url", "");
        o.addProperty("smap_is_attended", map != null && map.attended ? 1 : 0);
        return o;
    }

    /**
     * E71: professor profiles of filters[prof_id].
     */
    private Reply professorProfiles(Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject p : professorsOf(r.query("filters[prof_id]"))) {
            JsonObject o = new JsonObject();
            o.addProperty("prof_id", String.valueOf(Json.i(p, "id")));
            o.addProperty("prof_name", Json.s(p, "name"));
            o.addProperty("prof_qualification", Json.s(p, "qualification"));
            o.addProperty("prof_image_medium", professorImage(p));
            o.addProperty("prof_expert_in_subject", Json.i(p, "expert_in_subject"));
            o.addProperty("prof_about", Json.s(p, "about"));
            data.add(o);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E72: enrols the student in the free batch of class_id, which must be that batch's and not
     * over yet; a batch takes attendee_limit students. Enrolling again is no change.
     */
    private Reply enrol(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.pathVar("uid")) || !String.valueOf(user.id).equals(AuthHandler.trim(r.form("students")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only enrol yourself"));
        }
        int batchId = AuthHandler.parseInt(r.pathVar("batchId"));
        JsonObject batch = batches.get(batchId);
        JsonObject c = classes.get(AuthHandler.parseInt(r.form("class_id")));
        if (batch == null || c == null || Json.i(c, "batch_id") != batchId) {
            return Reply.ok(Json.errorA(Json.FAILED, "This class is not part of the batch"));
        }
        if (source(c) != SOURCE_FREE || !"freemium".equals(r.form("batchType"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Only free batches take enrolments"));
        }
        if (System.currentTimeMillis() >= end(c)) {
            return Reply.ok(Json.errorA(Json.FAILED, "This class is over"));
        }
        if (!batchStudents(batchId).contains(user.id)) {
            if (batchStudents(batchId).size() >= Json.i(batch, "attendee_limit")) {
                return Reply.ok(Json.errorA(Json.FAILED, "Oops! The class is already full."));
            }
            enrolInBatch(user.id, batchId);
            Log.event("User " + user.id + " enrolled in live batch " + batchId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", "Enrolled in " + Json.s(batch, "name"));
        return Reply.ok(Json.okA(data));
    }

    /**
     * E73: the feedback students gave the professor of filter[professor_id], with its average
     * rating.
     */
    private Reply classFeedback(Request r) {
        int professorId = AuthHandler.parseInt(r.query("filter[professor_id]"));
        JsonArray details = new JsonArray();
        int sum = 0;
        for (JsonObject f : feedback) {
            if (Json.i(f, "professor_id") == professorId) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", Json.i(f, "user_id"));
                o.addProperty("cf_comment", Json.s(f, "comment"));
                details.add(o);
                sum += Json.i(f, "rating");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("average", details.size() == 0 ? 0 : (double) sum / details.size());
        data.add("details", details);
        return Reply.ok(okB(data));
    }

    /**
     * E74: the basic profiles of the users in user_id[], keyed by user id.
     */
    private Reply userSearch(Request r) {
        if (store.sessionUser(r) == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject data = new JsonObject();
        for (int userId : ids(r.form("user_id[]") == null ? "" : r.form("user_id[]"))) {
            User u = store.user(userId);
            if (u != null) {
                JsonObject profile = new JsonObject();
                profile.addProperty("uid", u.id);
                profile.addProperty("picture", u.text("picture"));
                profile.addProperty("first_name", u.text("first_name"));
                profile.addProperty("last_name", u.text("last_name"));
                profile.addProperty("curriculum_id", u.number("curriculum_id"));
                profile.addProperty("curriculum_name", nameOf(store.seed.board(u.number("curriculum_id"))));
                profile.addProperty("grade_id", u.number("grade_id"));
                profile.addProperty("grade_name", nameOf(store.seed.grade(u.number("grade_id"))));
                JsonObject school = store.seed.school(u.number("school_id"));
                profile.addProperty("school_name", school != null ? nameOf(school) : u.text("school_name"));
                JsonObject entry = new JsonObject();
                entry.add("profile", profile);
                JsonArray list = new JsonArray();
                list.add(entry);
                data.add(String.valueOf(u.id), list);
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E75: the student's maps among the classes of filter[smap_class_id].
     */
    private Reply myClasses(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        JsonArray data = new JsonArray();
        for (int classId : ids(r.query("filter[smap_class_id]"))) {
            Store.StudentMap map = store.studentMap(user.id, classId);
            if (map != null) {
                JsonObject o = new JsonObject();
                o.addProperty("smap_id", String.valueOf(map.id));
                o.addProperty("smap_class_id", String.valueOf(classId));
                o.addProperty("smap_is_attended", map.attended ? "1" : "0");
                data.add(o);
            }
        }
        return Reply.ok(okB(data));
    }

    /**
     * E76: how many students each class of filter[class_id] has.
     */
    private Reply enrolledCounts(Request r) {
        Set<Integer> classIds = ids(r.query("filter[class_id]"));
        if (classIds == null) {
            return Reply.ok(errorB(Json.FAILED, "filter[class_id] is required"));
        }
        JsonObject data = new JsonObject();
        for (int classId : classIds) {
            if (classes.containsKey(classId)) {
                data.addProperty(String.valueOf(classId), String.valueOf(store.studentMapsOfClass(classId).size()));
            }
        }
        return Reply.ok(okB(data));
    }

    /**
     * E77: the student's own link into a class they are enrolled in, until it ends; fetching it
     * while the class runs marks it attended. Refusals carry responseCode and message.
     */
    private Reply attendeeUrl(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(sessionExpiredB());
        }
        int classId = AuthHandler.parseInt(r.query("filter[smap_class_id]"));
        JsonObject c = classes.get(classId);
        Store.StudentMap map = store.studentMap(user.id, classId);
        long now = System.currentTimeMillis();
        if (c == null || map == null) {
            return Reply.ok(refusal("You are not enrolled in this class"));
        }
        if (now >= end(c)) {
            return Reply.ok(refusal("This class is over"));
        }
        if (now >= start(c) && !map.attended) {
            map.attended = true;
            Log.event("User " + user.id + " entered live class " + classId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("smap_class_id", String.valueOf(classId));
        o.addProperty("smap_attendee_url", attendeeUrl(classId, map));
        JsonArray data = new JsonArray();
        data.add(o);
        return Reply.ok(okB(data));
    }

    // ---- helpers

    private void enrolInBatch(long userId, int batchId) {
        for (JsonObject c : classes.values()) {
            if (Json.i(c, "batch_id") == batchId) {
                store.addStudentMap(userId, Json.i(c, "id"));
            }
        }
    }

    private Set<Long> batchStudents(int batchId) {
        Set<Long> out = new HashSet<>();
        for (JsonObject c : classes.values()) {
            if (Json.i(c, "batch_id") == batchId) {
                for (Store.StudentMap map : store.studentMapsOfClass(Json.i(c, "id"))) {
                    out.add(map.userId);
                }
            }
        }
        return out;
    }

    /**
     * The classes of a source and course (and subjects when given), earliest first.
     */
    private List<JsonObject> sorted(int source, int courseId, Set<Integer> subjectIds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : classes.values()) {
            if (source(c) == source && Json.i(c, "course_id") == courseId
                    && (subjectIds == null || subjectIds.contains(Json.i(c, "subject_id")))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong(this::start));
        return out;
    }

    private int source(JsonObject c) {
        return Json.i(batches.get(Json.i(c, "batch_id")), "source_id");
    }

    private long start(JsonObject c) {
        return anchor + Json.i(c, "start_minutes") * 60_000L;
    }

    private long end(JsonObject c) {
        return start(c) + Json.i(c, "duration") * 60_000L;
    }

    private String chapterName(JsonObject c) {
        return nameOf(store.seed.chapter(Json.i(c, "chapter_id")));
    }

    private static String recordingUrl(int classId) {
        return MEDIA + "/recordings/" + classId + ".mp4";
    }

    private static String notesUrl(JsonObject c) {
        return Json.i(c, "notes") == 1 ? MEDIA + "/notes/live_class_" + Json.i(c, "id") + ".pdf" : "";
    }

    private static String attendeeUrl(int classId, Store.StudentMap map) {
        return CLASSROOM + classId + "/" + map.userId;
    }

    private static String professorImage(JsonObject p) {
        return MEDIA + "/img/professors/" + Json.i(p, "id") + ".png";
    }

    private List<JsonObject> professorsOf(String csv) {
        List<JsonObject> out = new ArrayList<>();
        Set<Integer> wanted = ids(csv);
        if (wanted != null) {
            for (int id : wanted) {
                if (professors.containsKey(id)) {
                    out.add(professors.get(id));
                }
            }
        }
        return out;
    }

    private static String serverZoneTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(SERVER_ZONE);
        return format.format(new Date(millis));
    }

    private static boolean matches(String wanted, int value) {
        return wanted == null || AuthHandler.parseInt(wanted) == value;
    }

    private static String nameOf(JsonObject o) {
        return o == null ? "" : Json.s(o, "name");
    }

    private static void index(JsonArray array, Map<Integer, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(Json.i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /**
     * "1,2,3" as ids in the order given; null when the parameter is absent.
     */
    private static Set<Integer> ids(String csv) {
        if (csv == null) {
            return null;
        }
        Set<Integer> out = new LinkedHashSet<>();
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(AuthHandler.parseInt(part));
            }
        }
        return out;
    }

    private static JsonObject okB(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject errorB(int code, String message) {
        JsonObject o = Json.errorA(code, message);
        o.addProperty("status", "failure");
        return o;
    }

    private static JsonObject sessionExpiredB() {
        return errorB(Json.SESSION_EXPIRED, "Session expired. Please log in again.");
    }

    /**
     * The attendee-URL refusal form: responseCode and message at the top.
     */
    private static JsonObject refusal(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("responseCode", Json.FAILED);
        o.addProperty("message", message);
        return o;
    }
}
