package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The content catalogue from the seed (api-surface.md 4.1, 4.3): boards (E2), grades (E3), courses
 * (E29), textbooks with their subjects (E30), video lists (E35); and the free trial (E17 activate,
 * E18 details), whose end date stays as first set. Query filters are written filters[name]=value,
 * lists comma-separated; "projection" limits the fields answered.
 */
final class ContentHandler {

    private final Store store;

    ContentHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/contentapi/v1/curriculum", this::curriculum);
        router.get("/contentapi/v1/grades", this::grades);
        router.get("/contentapi/v2/courses", this::courses);
        router.get("/contentapi/v2/textbooks", this::textbooks);
        router.get("/contentapi/v3/study_material/_fat_video", this::videos);
        router.post("/contentapi/v3/user_free_trial/_app_trial", this::activateFreeTrial);
        router.get("/contentapi/v3/free_content_access", this::freeTrialDetails);
    }

    /**
     * E2: boards, filtered on isSelectable / isActive when asked, in display order.
     */
    private Reply curriculum(Request r) {
        List<JsonObject> boards = new ArrayList<>();
        for (JsonElement e : store.seed.boards) {
            JsonObject b = e.getAsJsonObject();
            if (matches(r, "isSelectable", Json.i(b, "isSelectable")) && matches(r, "isActive", Json.i(b, "isActive"))) {
                boards.add(b);
            }
        }
        boards.sort(Comparator.comparingInt(b -> Json.i(b, "displayOrder")));
        JsonArray data = new JsonArray();
        for (JsonObject b : boards) {
            JsonObject out = new JsonObject();
            out.addProperty("id", Json.i(b, "id"));
            out.addProperty("name", Json.s(b, "name"));
            out.addProperty("displayOrder", Json.i(b, "displayOrder"));
            data.add(out);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E3: the active grades of the boards in filters[curriculumId] (all boards without it).
     */
    private Reply grades(Request r) {
        Set<Integer> boards = ids(r.query("filters[curriculumId]"));
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.grades) {
            JsonObject g = e.getAsJsonObject();
            if (Json.i(g, "isActive") == 1 && (boards == null || boards.contains(Json.i(g, "curriculumId")))) {
                JsonObject out = new JsonObject();
                out.addProperty("id", Json.i(g, "id"));
                out.addProperty("curriculumId", Json.i(g, "curriculumId"));
                out.addProperty("name", Json.s(g, "name"));
                data.add(out);
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E29: courses offered for filters[board] + filters[grade] through filters[sourceId].
     */
    private Reply courses(Request r) {
        Set<String> projection = projection(r);
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.courses) {
            JsonObject c = e.getAsJsonObject();
            if (!listed(r, "board", c.getAsJsonArray("boards")) || !listed(r, "grade", c.getAsJsonArray("grades"))
                    || !listed(r, "sourceId", c.getAsJsonArray("sourceIds"))) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", Json.i(c, "id"));
            out.addProperty("flow", Json.i(c, "flow"));
            out.addProperty("name", Json.s(c, "name"));
            out.addProperty("displayName", Json.s(c, "displayName"));
            out.add("course_tag", c.getAsJsonArray("course_tag"));
            data.add(Json.project(out, projection));
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E30: textbooks of the courses in filters[course_id], each with its subject and course map;
     * chapterCount and lPVideoCount are counted from the seed's chapters and videos.
     */
    private Reply textbooks(Request r) {
        Set<Integer> courseIds = ids(r.query("filters[course_id]"));
        if (courseIds == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "filters[course_id] is required"));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.textbooks) {
            JsonObject t = e.getAsJsonObject();
            JsonArray courses = t.getAsJsonArray("courses");
            boolean wanted = false;
            for (JsonElement c : courses) {
                wanted |= courseIds.contains(c.getAsInt());
            }
            if (!wanted) {
                continue;
            }
            int textbookId = Json.i(t, "textbook_id");
            int subjectId = Json.i(t, "subject_id");
            JsonObject out = new JsonObject();
            out.addProperty("textbook_id", textbookId);
            out.addProperty("name", Json.s(t, "name"));
            out.addProperty("subject_id", subjectId);
            JsonObject subject = store.seed.subject(subjectId);
            out.addProperty("subject_name", subject == null ? "" : Json.s(subject, "name"));
            out.addProperty("flow", Json.i(t, "flow"));
            out.addProperty("fullFileName", Json.s(t, "fullFileName"));
            JsonArray map = new JsonArray();
            for (JsonElement c : courses) {
                JsonObject m = new JsonObject();
                m.addProperty("subject_id", subjectId);
                m.addProperty("course_id", c.getAsInt());
                map.add(m);
            }
            out.add("map", map);
            for (String flag : Arrays.asList("hasRevisionNotes", "hasSyllabus", "hasLp", "hasTestGenerator", "hasCurr",
                    "hasLiveTestSeries", "hasOnlineTuition", "hasChapterTest", "hasTextbookSolution", "hasBoardTest",
                    "hasModelTest")) {
                out.addProperty(flag, Json.i(t, flag));
            }
            int chapterCount = 0;
            int videoCount = 0;
            for (JsonObject chapter : store.seed.chaptersOfTextbook(textbookId)) {
                if (Json.i(chapter, "isActive") == 1) {
                    chapterCount++;
                    videoCount += activeVideosOfChapter(Json.i(chapter, "id"));
                }
            }
            out.addProperty("chapterCount", chapterCount);
            out.addProperty("lPVideoCount", videoCount);
            data.add(out);
        }
        return Reply.ok(Json.okA("number".equals(r.query("types")) ? data : Json.numbersAsStrings(data)));
    }

    /**
     * E35: videos filtered on chapterId, video_type, top_video, is_active, courseId, subject_id (each
     * when given). full_video_path is the media base; thumbnail and file_name are relative to it.
     */
    private Reply videos(Request r) {
        Set<String> projection = projection(r);
        Set<Integer> chapterIds = ids(r.query("filters[chapterId]"));
        String courseId = r.query("filters[courseId]");
        String subjectId = r.query("filters[subject_id]");
        String mediaBase = store.seed.configString("media_base");
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.videos) {
            JsonObject v = e.getAsJsonObject();
            int chapterId = Json.i(v, "chapter_id");
            JsonObject chapter = store.seed.chapter(chapterId);
            JsonObject textbook = chapter == null ? null : store.seed.textbook(Json.i(chapter, "textbookId"));
            if (textbook == null || (chapterIds != null && !chapterIds.contains(chapterId))
                    || !matches(r, "video_type", Json.i(v, "video_type")) || !matches(r, "top_video", Json.i(v, "top_video"))
                    || !matches(r, "is_active", Json.i(v, "is_active"))) {
                continue;
            }
            if (courseId != null && !Json.arrayHasInt(textbook.getAsJsonArray("courses"), AuthHandler.parseInt(courseId))) {
                continue;
            }
            int videoSubject = Json.i(textbook, "subject_id");
            if (subjectId != null && AuthHandler.parseInt(subjectId) != videoSubject) {
                continue;
            }
            JsonObject subject = store.seed.subject(videoSubject);
            JsonObject out = new JsonObject();
            out.addProperty("video_id", Json.s(v, "video_id"));
            out.addProperty("title", Json.s(v, "title"));
            out.addProperty("thumbnail", Json.s(v, "thumbnail"));
            out.addProperty("file_name", Json.s(v, "file_name"));
            out.addProperty("full_video_path", mediaBase);
            out.addProperty("video_path", mediaBase + Json.s(v, "file_name"));
            out.addProperty("subject_id", String.valueOf(videoSubject));
            out.addProperty("subject_name", subject == null ? "" : Json.s(subject, "name"));
            out.addProperty("chapter_id", String.valueOf(chapterId));
            out.addProperty("slo_id", Json.s(v, "slo_id"));
            out.addProperty("slo_title", Json.s(v, "slo_title"));
            out.addProperty("video_flow", Json.s(v, "video_flow"));
            data.add(Json.project(out, projection));
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E17: starts the user's one free trial. The token must be the app's (TokenVerifier). A repeated
     * call while the trial runs answers the same dates; once it has ended it cannot start again.
     */
    private Reply activateFreeTrial(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        long now = System.currentTimeMillis();
        String tokenError = store.tokenVerifier.check(r.form("token"), now);
        if (tokenError != null) {
            return Reply.ok(Json.errorA(Json.FAILED, tokenError));
        }
        Store.Trial trial = store.trial(user.id);
        if (trial != null && now >= trial.endMillis) {
            return Reply.ok(Json.errorA(Json.FAILED, "Your free trial has already been used"));
        }
        if (trial == null) {
            trial = store.startTrial(user.id, now);
            Log.event("Free trial for user " + user.id + " until " + Store.dateTime(trial.endMillis));
        }
        return Reply.ok(Json.okA(trialJson(user.id, trial)));
    }

    /**
     * E18: [] without a trial, else [{userId, startDate, endDate}] (also after it has ended).
     */
    private Reply freeTrialDetails(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.query("filters[userId]"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own free trial"));
        }
        JsonArray data = new JsonArray();
        Store.Trial trial = store.trial(user.id);
        if (trial != null) {
            data.add(trialJson(user.id, trial));
        }
        return Reply.ok(Json.okA(data));
    }

    private static JsonObject trialJson(long userId, Store.Trial trial) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("startDate", Store.dateTime(trial.startMillis));
        o.addProperty("endDate", Store.dateTime(trial.endMillis));
        return o;
    }

    private int activeVideosOfChapter(int chapterId) {
        int count = 0;
        for (JsonElement e : store.seed.videos) {
            JsonObject v = e.getAsJsonObject();
            if (Json.i(v, "chapter_id") == chapterId && Json.i(v, "is_active") == 1 && Json.i(v, "video_type") == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when filters[name] is absent or equals the value.
     */
    static boolean matches(Request r, String name, int value) {
        String wanted = r.query("filters[" + name + "]");
        return wanted == null || AuthHandler.parseInt(wanted) == value;
    }

    /**
     * True when filters[name] is absent or one of its ids is in the list.
     */
    private static boolean listed(Request r, String name, JsonArray values) {
        Set<Integer> wanted = ids(r.query("filters[" + name + "]"));
        if (wanted == null) {
            return true;
        }
        for (Integer id : wanted) {
            if (Json.arrayHasInt(values, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "1,2,3" as ids; null when the parameter is absent.
     */
    static Set<Integer> ids(String csv) {
        if (csv == null) {
            return null;
        }
        Set<Integer> out = new HashSet<>();
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(AuthHandler.parseInt(part));
            }
        }
        return out;
    }

    static Set<String> projection(Request r) {
        String p = r.query("projection");
        if (p == null || p.trim().isEmpty()) {
            return null;
        }
        Set<String> out = new LinkedHashSet<>();
        for (String field : p.split(",")) {
            out.add(field.trim());
        }
        return out;
    }
}
