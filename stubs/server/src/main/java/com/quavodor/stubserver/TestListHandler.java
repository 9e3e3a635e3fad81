package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Test listings (api-surface.md 4.5): the user's exam types (E64), tests filtered on chapter,
 * textbook, course, subject, feature and exam type (E44) and the user's attempt stats per test (E45).
 * A test's dates are its seed offsets in days from the server's start; a paid test is open
 * (hasAccess "1") only to a user with access to its course (Store.hasAccess).
 */
final class TestListHandler {

    private static final long DAY = 86_400_000L;

    private final Store store;
    private final long startedAt = System.currentTimeMillis();

    TestListHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/testengineapi/v1/examtype", this::examTypes);
        router.get("/contentapi/v2/tests", this::tests);
        router.get("/contentapi/v2/tests?stats=true&user_id", this::stats);
    }

    /**
     * E64: exam types, the active ones when filters[is_active]=1.
     */
    private Reply examTypes(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.query("user_id"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own exam types"));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.examTypes) {
            JsonObject t = e.getAsJsonObject();
            if (ContentHandler.matches(r, "is_active", Json.i(t, "is_active"))) {
                JsonObject out = new JsonObject();
                out.addProperty("id", Json.i(t, "id"));
                out.addProperty("name", Json.s(t, "name"));
                data.add(out);
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E44: tests matching every filter given (chapterId, textbookId, courseId, subjectId, feature,
     * examTypeId and testStcMapId as lists; isActive; isAssigned, 0 for the open tests of the seed;
     * ltsExamYear), with the user's access.
     */
    private Reply tests(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        long now = System.currentTimeMillis();
        Set<Integer> courseIds = ContentHandler.ids(r.query("filters[courseId]"));
        String examYear = r.query("filters[ltsExamYear]");
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.tests) {
            JsonObject t = e.getAsJsonObject();
            long start = startedAt + Json.i(t, "startOffsetDays") * DAY;
            long end = startedAt + Json.i(t, "endOffsetDays") * DAY;
            boolean active = start <= now && now < end;
            if (!listed(r, "chapterId", Json.i(t, "chapterId")) || !listed(r, "textbookId", Json.i(t, "textbookId"))
                    || !listed(r, "subjectId", Json.i(t, "subjectId")) || !listed(r, "feature", Json.i(t, "feature"))
                    || !listed(r, "examTypeId", Json.i(t, "examTypeId")) || !listed(r, "testStcMapId", Json.i(t, "testStcMapId"))
                    || !ContentHandler.matches(r, "isActive", active ? 1 : 0) || !ContentHandler.matches(r, "isAssigned", 0)
                    || (examYear != null && AuthHandler.parseInt(examYear) != examYear(start))) {
                continue;
            }
            JsonArray courses = t.getAsJsonArray("courses");
            Integer courseId = null;
            for (JsonElement c : courses) {
                if (courseIds == null || courseIds.contains(c.getAsInt())) {
                    courseId = c.getAsInt();
                    break;
                }
            }
            if (courseId == null) {
                continue;
            }
            boolean access = Json.i(t, "isPaid") == 0 || store.hasAccess(user.id, courseId, Json.i(t, "subjectId"), now);
            JsonObject out = new JsonObject();
            out.addProperty("testStcMapId", Json.i(t, "testStcMapId"));
            out.addProperty("name", Json.s(t, "name"));
            out.addProperty("displayName", Json.s(t, "displayName"));
            out.addProperty("type", Json.s(t, "type"));
            out.addProperty("flow", Json.i(t, "flow"));
            out.addProperty("noOfQuestions", Json.s(t, "noOfQuestions"));
            out.addProperty("marks", Json.s(t, "marks"));
            out.addProperty("duration", Json.s(t, "duration"));
            out.addProperty("maxAttempt", Json.s(t, "maxAttempt"));
            out.addProperty("startDate", Store.dateTime(start));
            out.addProperty("endDate", Store.dateTime(end));
            out.addProperty("isPaid", String.valueOf(Json.i(t, "isPaid")));
            out.addProperty("isPause", 0);
            out.addProperty("hasAccess", access ? "1" : "0");
            out.addProperty("expirationId", String.valueOf(Json.i(t, "expirationId")));
            out.addProperty("courseId", String.valueOf(courseId));
            out.addProperty("examTypeId", String.valueOf(Json.i(t, "examTypeId")));
            JsonObject stc = new JsonObject();
            stc.addProperty("feature", String.valueOf(Json.i(t, "feature")));
            JsonArray stcMapData = new JsonArray();
            stcMapData.add(stc);
            out.add("stcMapData", stcMapData);
            data.add(out);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E45: per test in filters[testStcMapId], the user's attempts newest first; tests not yet
     * attempted are left out (the app reads an attempt list as at least one attempt).
     */
    private Reply stats(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.query("user_id"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own test stats"));
        }
        Set<Integer> testIds = ContentHandler.ids(r.query("filters[testStcMapId]"));
        JsonArray testStats = new JsonArray();
        if (testIds != null) {
            for (int testId : testIds) {
                List<JsonObject> attempts = store.testAttempts(user.id, testId);
                if (attempts.isEmpty()) {
                    continue;
                }
                JsonObject stat = new JsonObject();
                stat.addProperty("testStcMapId", String.valueOf(testId));
                JsonArray history = new JsonArray();
                for (JsonObject attempt : attempts) {
                    history.add(attempt);
                }
                stat.add("attempt_history", history);
                testStats.add(stat);
            }
        }
        JsonObject row = new JsonObject();
        row.add("test_stats", testStats);
        JsonArray data = new JsonArray();
        data.add(row);
        return Reply.ok(Json.okA(data));
    }

    /**
     * The exam a test series prepares for: from June on, next year's.
     */
    private static int examYear(long start) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        return c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) >= Calendar.JUNE ? 1 : 0);
    }

    /**
     * True when filters[name] is absent or lists the value.
     */
    private static boolean listed(Request r, String name, int value) {
        Set<Integer> wanted = ContentHandler.ids(r.query("filters[" + name + "]"));
        return wanted == null || wanted.contains(value);
    }
}
