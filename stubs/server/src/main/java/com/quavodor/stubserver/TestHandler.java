package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tests (api-surface.md 4.5) from seed/tests.json: listings (E44), attempt stats (E45), attempt
 * history with score, rank and percentile (E46), instructions (E47), syllabus (E48), start or resume
 * an attempt (E50), save an answer (E51), the test clock (E53), finish and grade (E54), questions
 * (E57), time-wise and topic-wise reports (E62, E63), exam types (E64), the solution videos of
 * board papers (E42). A test has a window, seeded as days from the server's start; it can be
 * started only inside it. A paid test is open only to a user with access to its course
 * (Store.hasAccess). Test questions are those of seed/questions.json that name the test's
 * testStcMapId. Everything needs the MNATION session.
 */
final class TestHandler {

    private static final long DAY = 86_400_000L;

    private final Store store;
    /**
     * Seeded test windows are counted from here (a whole minute), so they stay put while the server runs.
     */
    private final long windowBase = System.currentTimeMillis() / 60_000L * 60_000L;

    TestHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/contentapi/v2/tests", this::listing);
        router.get("/contentapi/v2/tests?stats=true&user_id", this::stats);
        router.get("/contentapi/v2/tests?stats=true&filters[testUserId]", this::attemptHistory);
        router.get("/contentapi/v2/tests?projection", this::instructions);
        router.get("/contentapi/v2/tests?types=syllabus", this::syllabus);
        router.post("/contentapi/v2/tests?entity=start_test", this::startTest);
        router.post("/contentapi/v2/tests?entity=question_response", this::saveResponse);
        router.post("/contentapi/v2/tests?entity=timer_update", this::timerUpdate);
        router.post("/contentapi/v2/tests?entity=finish_mcq_test_response", this::finishTest);
        router.get("/contentapi/v2/questions?filters[testStcMapId]", this::questions);
        router.get("/contentapi/v2/study_material?entity=fat_video", this::videos);
        router.post("/time_wise_report", this::timeWiseReport);
        router.post("/topic_wise_report", this::topicWiseReport);
        router.get("/testengineapi/v1/examtype", this::examTypes);
    }

    /**
     * E44: tests matching every filter given (chapterId, textbookId, courseId, subjectId, feature,
     * examTypeId and testStcMapId as lists; isActive, 1 for every seeded test; isAssigned, 0 for the
     * open tests of the seed; ltsExamYear; currentlyActive: inside the window), with the user's
     * access, in seed order.
     */
    private Reply listing(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        long now = System.currentTimeMillis();
        Set<Integer> courseIds = ids(r.query("filters[courseId]"));
        String examYear = r.query("filters[ltsExamYear]");
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.tests) {
            JsonObject t = e.getAsJsonObject();
            if (!listed(r, "chapterId", Json.i(t, "chapterId")) || !listed(r, "textbookId", Json.i(t, "textbookId"))
                    || !listed(r, "subjectId", Json.i(t, "subjectId")) || !listed(r, "feature", Json.i(t, "feature"))
                    || !listed(r, "examTypeId", Json.i(t, "examTypeId")) || !listed(r, "testStcMapId", Json.i(t, "testStcMapId"))
                    || !matches(r, "isActive", 1) || !matches(r, "isAssigned", 0)
                    || (examYear != null && AuthHandler.parseInt(examYear) != examYear(window(t)[0]))
                    || ("1".equals(r.query("filters[currentlyActive]")) && !isLive(t, now))) {
                continue;
            }
            for (JsonElement c : t.getAsJsonArray("courses")) {
                if (courseIds == null || courseIds.contains(c.getAsInt())) {
                    data.add(listingItem(t, c.getAsInt(), user, now));
                    break;
                }
            }
        }
        return Reply.ok(Json.okA(data));
    }

    private JsonObject listingItem(JsonObject t, int courseId, User user, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("testStcMapId", String.valueOf(Json.i(t, "testStcMapId")));
        o.addProperty("noOfQuestions", String.valueOf(questionsOf(t).size()));
        o.addProperty("flow", String.valueOf(Json.i(t, "flow")));
        long[] window = window(t);
        o.addProperty("startDate", Store.dateTime(window[0]));
        o.addProperty("endDate", Store.dateTime(window[1]));
        o.addProperty("displayName", Json.s(t, "displayName"));
        o.addProperty("name", Json.s(t, "name"));
        o.addProperty("marks", String.valueOf(totalMarks(t)));
        o.addProperty("duration", String.valueOf(Json.i(t, "duration")));
        o.addProperty("isPaid", String.valueOf(Json.i(t, "isPaid")));
        o.addProperty("isPause", Json.i(t, "isPause"));
        o.addProperty("hasAccess", hasAccess(t, user, courseId, now) ? "1" : "0");
        o.addProperty("maxAttempt", String.valueOf(Json.i(t, "maxAttempt")));
        JsonArray stcMapData = new JsonArray();
        JsonObject stcMap = new JsonObject();
        stcMap.addProperty("feature", String.valueOf(Json.i(t, "feature")));
        stcMapData.add(stcMap);
        o.add("stcMapData", stcMapData);
        o.addProperty("type", Json.s(t, "type"));
        o.addProperty("expirationId", String.valueOf(Json.i(t, "expirationId")));
        o.addProperty("gradeId", String.valueOf(Json.i(t, "gradeId")));
        o.addProperty("testLocationName", text(t, "location"));
        o.addProperty("preNotes", "");
        o.addProperty("postNotes", "");
        o.addProperty("classId", "");
        o.addProperty("courseId", String.valueOf(courseId));
        o.addProperty("difficultyLevel", Json.i(t, "difficultyLevel"));
        o.addProperty("examName", text(t, "examName"));
        o.addProperty("examNameId", String.valueOf(Json.i(t, "examNameId")));
        o.addProperty("examTypeId", String.valueOf(Json.i(t, "examTypeId")));
        return o;
    }

    /**
     * E45: the user's attempts (latest first, each with its answers) at each test of
     * filters[testStcMapId]; tests not yet attempted are left out (the app reads an attempt list as
     * at least one attempt).
     */
    private Reply stats(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.query("user_id")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own test stats"));
        }
        JsonArray testStats = new JsonArray();
        Set<Integer> testIds = ids(r.query("filters[testStcMapId]"));
        for (Integer testId : testIds == null ? new HashSet<Integer>() : testIds) {
            JsonObject t = store.seed.test(testId);
            if (t == null || store.testAttempts(user.id, testId).isEmpty()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("testStcMapId", String.valueOf(testId));
            o.addProperty("percentile", userPercentile(t, user.id));
            o.add("attempt_history", attemptHistoryJson(t, user.id, true));
            testStats.add(o);
        }
        return Reply.ok(Json.okA(wrapTestStats(testStats)));
    }

    /**
     * E46: the test of attempt filters[testUserId] with every attempt of the user at it (latest
     * first), max marks, rank and percentile.
     */
    private Reply attemptHistory(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = store.testAttempt(AuthHandler.parseInt(r.query("filters[testUserId]")));
        if (attempt == null || attempt.userId != user.id
                || !String.valueOf(user.id).equals(AuthHandler.trim(r.query("filters[user_id]")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "No report found for this test"));
        }
        JsonObject t = store.seed.test(attempt.testStcMapId);
        JsonObject o = new JsonObject();
        o.addProperty("test_id", String.valueOf(Json.i(t, "testId")));
        o.addProperty("testStcMapId", String.valueOf(attempt.testStcMapId));
        o.addProperty("test_name", Json.s(t, "displayName"));
        o.addProperty("max_marks", String.valueOf(totalMarks(t)));
        o.addProperty("total_questions", String.valueOf(questionsOf(t).size()));
        o.addProperty("max_time", Json.i(t, "duration") * 60);
        o.addProperty("maxAttempt", String.valueOf(Json.i(t, "maxAttempt")));
        List<TestAttempt> attempts = store.testAttempts(user.id, attempt.testStcMapId);
        boolean attempted = false;
        for (TestAttempt a : attempts) {
            attempted |= a.status == TestAttempt.COMPLETED;
        }
        o.addProperty("is_attempted", attempted ? 1 : 0);
        o.addProperty("percentile", userPercentile(t, user.id));
        o.addProperty("test_group_percentile", userPercentile(t, user.id));
        o.addProperty("rank", userRank(t, user.id));
        o.addProperty("refRank", "");
        o.add("attempt_history", attemptHistoryJson(t, user.id, false));
        JsonArray testStats = new JsonArray();
        testStats.add(o);
        return Reply.ok(Json.okA(wrapTestStats(testStats)));
    }

    /**
     * E47: the test of filters[testStcMapId] with its instructions; "projection" names the fields.
     * A failure is answered with top-level response_code and message, as the app's parser reads it.
     */
    private Reply instructions(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject t = store.seed.test(AuthHandler.parseInt(r.query("filters[testStcMapId]")));
        if (t == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 0);
            error.addProperty("response_code", Json.FAILED);
            error.addProperty("message", "This test is not available");
            return Reply.ok(error);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(Json.i(t, "testStcMapId")));
        o.addProperty("name", Json.s(t, "displayName"));
        o.addProperty("instructions", text(t, "instructions"));
        o.addProperty("duration", String.valueOf(Json.i(t, "duration")));
        o.addProperty("noOfQuestions", String.valueOf(questionsOf(t).size()));
        o.addProperty("marks", String.valueOf(totalMarks(t)));
        JsonArray data = new JsonArray();
        data.add(Json.project(o, csv(r.query("projection"))));
        return Reply.ok(Json.okA(data));
    }

    /**
     * E48: the chapters the test's questions come from, in question order.
     */
    private Reply syllabus(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject t = store.seed.test(AuthHandler.parseInt(r.query("filters[testStcMapId]")));
        if (t == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This test is not available"));
        }
        JsonArray data = new JsonArray();
        for (Integer chapterId : chaptersOf(t)) {
            JsonObject chapter = store.seed.chapter(chapterId);
            JsonObject o = new JsonObject();
            o.addProperty("chapterId", String.valueOf(chapterId));
            o.addProperty("chapterName", chapter == null ? "" : Json.s(chapter, "name"));
            data.add(o);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E50: resumes the user's attempt in progress, or starts a new one with the full duration when
     * the test is live, open to the user and has attempts left.
     */
    private Reply startTest(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject t = store.seed.test(AuthHandler.parseInt(r.form("testStcMapId")));
        long now = System.currentTimeMillis();
        if (t == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This test is not available"));
        }
        if (!hasAccess(t, user, 0, now)) {
            return Reply.ok(Json.errorA(Json.FAILED, "Subscribe to take this test"));
        }
        List<TestAttempt> attempts = store.testAttempts(user.id, Json.i(t, "testStcMapId"));
        TestAttempt attempt = attempts.isEmpty() || attempts.get(0).status != TestAttempt.IN_PROGRESS ? null : attempts.get(0);
        if (attempt == null) {
            long[] window = window(t);
            if (now < window[0] || now >= window[1]) {
                return Reply.ok(Json.errorA(Json.FAILED, now < window[0] ? "This test has not started yet" : "This test has ended"));
            }
            int maxAttempt = Json.i(t, "maxAttempt");
            if (maxAttempt > 0 && attempts.size() >= maxAttempt) {
                return Reply.ok(Json.errorA(Json.FAILED, "You have used all your attempts at this test"));
            }
            attempt = store.startTestAttempt(user.id, Json.i(t, "testStcMapId"), AuthHandler.parseInt(r.form("testExpirationId")),
                    Json.i(t, "duration") * 60, now);
            Log.event("Test " + attempt.testStcMapId + ": user " + user.id + " started attempt " + attempt.id);
        }
        JsonObject testUser = new JsonObject();
        testUser.addProperty("id", String.valueOf(attempt.id));
        testUser.addProperty("timeLeft", String.valueOf(attempt.timeLeft));
        testUser.addProperty("currentQuestion", String.valueOf(attempt.currentQuestion));
        JsonObject data = new JsonObject();
        data.add("TestUser", testUser);
        return Reply.ok(Json.okA(data));
    }

    /**
     * E51: keeps the answer to one question of an attempt in progress, with the test clock and the
     * question the user moved from.
     */
    private Reply saveResponse(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = attemptInProgress(user, r.form("testUserId"));
        JsonObject t = attempt == null ? null : store.seed.test(attempt.testStcMapId);
        JsonObject question = t == null ? null : question(t, AuthHandler.parseInt(r.form("questionResponse[TestQuestionId]")));
        if (question == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This attempt is not in progress"));
        }
        long now = System.currentTimeMillis();
        TestAttempt.Response response = keepResponse(attempt, Json.i(question, "id"), r.form("questionResponse[TestQuestionAnswer]"),
                r.form("questionResponse[TestQuestionTimeTaken]"), r.form("questionResponse[TestQuestionisSkipped]"),
                r.form("isReview"), now);
        moveClock(attempt, r.form("timeLeft"), r.form("currentQuestion"), now);
        attempt.currentQuestionTimeTaken = 0;
        JsonObject data = new JsonObject();
        data.addProperty("testUserResponseId", String.valueOf(response.id));
        return Reply.ok(Json.okA(data));
    }

    /**
     * E53: the periodic clock of an attempt: time left, current question and the seconds spent on
     * it since its answer was last saved (a running total, so it replaces the earlier value).
     */
    private Reply timerUpdate(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = attemptInProgress(user, r.form("testUserId"));
        if (attempt == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This attempt is not in progress"));
        }
        moveClock(attempt, r.form("timeLeft"), r.form("currentQuestion"), System.currentTimeMillis());
        attempt.currentQuestionTimeTaken = Math.max(0, AuthHandler.parseInt(r.form("questTimeTaken")));
        JsonObject data = new JsonObject();
        data.addProperty("timeLeft", String.valueOf(attempt.timeLeft));
        return Reply.ok(Json.okA(data));
    }

    /**
     * E54: takes the answers sent with the finish (full_qestion_resp, keyed by question id), then
     * grades the attempt against the seed's answers and closes it. A repeated finish answers the
     * same result.
     */
    private Reply finishTest(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = store.testAttempt(AuthHandler.parseInt(r.form("testUserId")));
        if (attempt == null || attempt.userId != user.id || attempt.testStcMapId != AuthHandler.parseInt(r.form("testId"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such attempt"));
        }
        JsonObject t = store.seed.test(attempt.testStcMapId);
        if (attempt.status == TestAttempt.IN_PROGRESS) {
            long now = System.currentTimeMillis();
            JsonObject all = parseObject(r.form("full_qestion_resp"));
            for (String key : all.keySet()) {
                JsonObject entry = all.get(key).getAsJsonObject();
                JsonObject qr = entry.getAsJsonObject("questionResponse");
                JsonObject question = qr == null ? null : question(t, AuthHandler.parseInt(Json.s(qr, "TestQuestionId")));
                if (question == null) {
                    continue;
                }
                keepResponse(attempt, Json.i(question, "id"), Json.s(qr, "TestQuestionAnswer"), Json.s(qr, "TestQuestionTimeTaken"),
                        Json.s(qr, "TestQuestionisSkipped"), Json.s(entry, "isReview"), now);
                moveClock(attempt, Json.s(entry, "timeLeft"), null, now);
            }
            grade(t, attempt);
            attempt.status = TestAttempt.COMPLETED;
            attempt.modifiedAt = now;
            Log.event("Test " + attempt.testStcMapId + ": user " + user.id + " finished attempt " + attempt.id + " with "
                    + attempt.marks + " of " + totalMarks(t));
        }
        JsonObject data = new JsonObject();
        data.addProperty("testUserId", String.valueOf(attempt.id));
        data.addProperty("marks_secured", String.valueOf(attempt.marks));
        data.addProperty("max_marks", String.valueOf(totalMarks(t)));
        return Reply.ok(Json.okA(data));
    }

    /**
     * E57: the questions of the test in flow order, with answers and solutions, to a user the test
     * is open to.
     */
    private Reply questions(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject t = store.seed.test(AuthHandler.parseInt(r.query("filters[testStcMapId]")));
        if (t == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This test is not available"));
        }
        if (!hasAccess(t, user, 0, System.currentTimeMillis())) {
            return Reply.ok(Json.errorA(Json.FAILED, "Subscribe to see this test"));
        }
        JsonArray data = new JsonArray();
        for (JsonObject q : questionsOf(t)) {
            JsonObject o = new JsonObject();
            o.addProperty("testQuestionId", String.valueOf(Json.i(q, "id")));
            o.addProperty("testId", String.valueOf(Json.i(t, "testId")));
            o.addProperty("testQuestionFlow", String.valueOf(Json.i(q, "flow")));
            o.addProperty("rcHtml", "");
            for (String key : Arrays.asList("question", "option1", "option2", "option3", "option4", "option5", "answer",
                    "solution", "column1", "column2")) {
                o.addProperty(key, q.has(key) ? Json.s(q, key) : "");
            }
            o.addProperty("videoId", "");
            o.addProperty("type", String.valueOf(Json.i(q, "type")));
            o.addProperty("feature", String.valueOf(Json.i(t, "feature")));
            o.addProperty("sloId", Json.i(q, "sloId"));
            o.addProperty("testPartId", "1");
            o.addProperty("testPartName", "Part A");
            o.addProperty("testSectionId", "1");
            o.addProperty("marks", String.valueOf(Json.i(q, "marks")));
            o.addProperty("negativeMark", String.valueOf(Json.i(q, "negativeMark")));
            data.add(o);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E42: videos by filters[video_id]; full_video_path is the path of the media host the app puts
     * in front of file_name and thumbnail.
     */
    private Reply videos(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Set<Integer> videoIds = ids(r.query("filters[video_id]"));
        String mediaPath = URI.create(store.seed.configString("media_base")).getPath();
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.videos) {
            JsonObject v = e.getAsJsonObject();
            if (videoIds == null || !videoIds.contains(Json.i(v, "video_id")) || Json.i(v, "is_active") != 1) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("video_id", String.valueOf(Json.i(v, "video_id")));
            o.addProperty("video_type", String.valueOf(Json.i(v, "video_type")));
            o.addProperty("title", Json.s(v, "title"));
            o.addProperty("file_name", Json.s(v, "file_name"));
            o.addProperty("thumbnail", Json.s(v, "thumbnail"));
            o.addProperty("full_video_path", mediaPath);
            o.addProperty("width", 640);
            o.addProperty("height", 360);
            data.add(o);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E62: the questions of a finished attempt split into right / wrong and faster / slower than
     * the average time every user who answered the question took. skippedQuestion lists every
     * question of the test: the app shows "answered/all Attempts" from it.
     */
    private Reply timeWiseReport(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = finishedAttempt(user, r.form("testId"), r.form("testUserId"));
        if (attempt == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No report found for this test"));
        }
        JsonObject t = store.seed.test(attempt.testStcMapId);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (String key : Arrays.asList("correctLessTimeTaken", "correctMoreTimeTaken", "wrongLessTimeTaken",
                "wrongMoreTimeTaken", "skippedQuestion")) {
            groups.put(key, new JsonArray());
        }
        for (JsonObject q : questionsOf(t)) {
            TestAttempt.Response response = attempt.responses.get(Json.i(q, "id"));
            int average = averageTime(t, Json.i(q, "id"));
            JsonObject item = new JsonObject();
            item.addProperty("flow", Json.i(q, "flow"));
            item.addProperty("avgTimeTaken", average);
            JsonObject chapter = store.seed.chapter(chapterId(q));
            item.addProperty("chapterName", chapter == null ? "" : Json.s(chapter, "name"));
            item.addProperty("timeTaken", response == null ? 0 : response.timeTaken);
            item.addProperty("queHtml", Json.s(q, "question"));
            if (response != null && response.correct != null && !response.skipped) {
                boolean fast = response.timeTaken <= average;
                String key = (response.correct ? "correct" : "wrong") + (fast ? "Less" : "More") + "TimeTaken";
                groups.get(key).add(item);
            }
            groups.get("skippedQuestion").add(item);
        }
        JsonObject body = new JsonObject();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            body.add(group.getKey(), group.getValue());
        }
        return Reply.ok(body);
    }

    /**
     * E63: per chapter of a finished attempt, questions, answered, right and the share right;
     * chapters with half or more right are strong, the rest weak ("weekChapters").
     */
    private Reply topicWiseReport(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        TestAttempt attempt = finishedAttempt(user, r.form("testId"), r.form("testUserId"));
        if (attempt == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No report found for this test"));
        }
        JsonObject t = store.seed.test(attempt.testStcMapId);
        JsonArray strong = new JsonArray();
        JsonArray weak = new JsonArray();
        for (Integer chapterId : chaptersOf(t)) {
            int questions = 0;
            int answered = 0;
            int right = 0;
            List<String> flows = new ArrayList<>();
            for (JsonObject q : questionsOf(t)) {
                if (chapterId(q) != chapterId) {
                    continue;
                }
                questions++;
                flows.add(String.valueOf(Json.i(q, "flow")));
                TestAttempt.Response response = attempt.responses.get(Json.i(q, "id"));
                if (response != null && !response.skipped) {
                    answered++;
                    right += Boolean.TRUE.equals(response.correct) ? 1 : 0;
                }
            }
            float percentage = Math.round(right * 10000f / questions) / 100f;
            JsonObject chapter = store.seed.chapter(chapterId);
            JsonObject item = new JsonObject();
            item.addProperty("chapterName", chapter == null ? "" : Json.s(chapter, "name"));
            item.addProperty("noOfQuestion", questions);
            item.addProperty("attempted", answered);
            item.addProperty("correct", right);
            item.addProperty("percentage", percentage);
            item.addProperty("quesFlows", String.join(",", flows));
            (percentage >= 50 ? strong : weak).add(item);
        }
        JsonObject body = new JsonObject();
        body.add("weekChapters", weak);
        body.add("strongChapters", strong);
        return Reply.ok(body);
    }

    /**
     * E64: the exam types tests are grouped by (filters[is_active]=1 keeps the active ones).
     */
    private Reply examTypes(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.query("user_id")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own exam types"));
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.examTypes) {
            JsonObject type = e.getAsJsonObject();
            if (matches(r, "is_active", Json.i(type, "is_active"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(Json.i(type, "id")));
                o.addProperty("name", Json.s(type, "name"));
                data.add(o);
            }
        }
        return Reply.ok(Json.okA(data));
    }

    // ---- attempts

    private TestAttempt attemptInProgress(User user, String testUserId) {
        TestAttempt attempt = store.testAttempt(AuthHandler.parseInt(testUserId));
        return attempt != null && attempt.userId == user.id && attempt.status == TestAttempt.IN_PROGRESS ? attempt : null;
    }

    private TestAttempt finishedAttempt(User user, String testId, String testUserId) {
        TestAttempt attempt = store.testAttempt(AuthHandler.parseInt(testUserId));
        return attempt != null && attempt.userId == user.id && attempt.status == TestAttempt.COMPLETED
                && attempt.testStcMapId == AuthHandler.parseInt(testId) ? attempt : null;
    }

    private TestAttempt.Response keepResponse(TestAttempt attempt, int questionId, String answer, String timeTaken,
                                              String skipped, String review, long now) {
        TestAttempt.Response response = attempt.responses.get(questionId);
        if (response == null) {
            response = new TestAttempt.Response(store.nextTestResponseId(), questionId);
            attempt.responses.put(questionId, response);
        }
        response.answer = AuthHandler.trim(answer);
        response.timeTaken = Math.max(0, AuthHandler.parseInt(timeTaken));
        response.skipped = "1".equals(AuthHandler.trim(skipped)) || response.answer.isEmpty();
        response.review = "1".equals(AuthHandler.trim(review));
        response.modifiedAt = now;
        return response;
    }

    private static void moveClock(TestAttempt attempt, String timeLeft, String currentQuestion, long now) {
        if (timeLeft != null) {
            attempt.timeLeft = Math.max(0, AuthHandler.parseInt(timeLeft));
        }
        if (currentQuestion != null && AuthHandler.parseInt(currentQuestion) > 0) {
            attempt.currentQuestion = AuthHandler.parseInt(currentQuestion);
        }
        attempt.modifiedAt = now;
    }

    /**
     * Marks each saved answer right or wrong against the seed's answer: +marks when right,
     * -negativeMark when wrong, 0 when skipped. Written answers (types 5 and 8) are not marked here.
     */
    private void grade(JsonObject t, TestAttempt attempt) {
        attempt.marks = 0;
        attempt.correct = attempt.incorrect = attempt.skipped = 0;
        attempt.correctTime = attempt.incorrectTime = attempt.skippedTime = 0;
        for (TestAttempt.Response response : attempt.responses.values()) {
            JsonObject q = question(t, response.questionId);
            int type = Json.i(q, "type");
            if (response.skipped || type == 5 || type == 8) {
                response.correct = null;
                response.marksObtained = 0;
                attempt.skipped++;
                attempt.skippedTime += response.timeTaken;
                continue;
            }
            response.correct = isRight(type, Json.s(q, "answer"), response.answer);
            if (response.correct) {
                response.marksObtained = Json.i(q, "marks");
                response.negativeMarks = 0;
                attempt.correct++;
                attempt.correctTime += response.timeTaken;
            } else {
                response.marksObtained = -Json.i(q, "negativeMark");
                response.negativeMarks = Json.i(q, "negativeMark");
                attempt.incorrect++;
                attempt.incorrectTime += response.timeTaken;
            }
            attempt.marks += response.marksObtained;
        }
    }

    /**
     * Answers as the app sends them: type 1 one option ("2"); type 2 options joined with commas
     * ("1,3"); types 3 and 7 digits, ones first as the app keeps them ("7", "53" for 35); type 4
     * matrix pairs ("1#1,2|2#3"); type 6 a number ("12.6").
     */
    static boolean isRight(int type, String key, String given) {
        switch (type) {
            case 2:
                return csv(key).equals(csv(given));
            case 3:
            case 7:
                return key.equals(new StringBuilder(given.trim()).reverse().toString());
            case 4:
                return matrixPairs(key).equals(matrixPairs(given));
            case 6:
                try {
                    return Math.abs(Double.parseDouble(key) - Double.parseDouble(given)) < 0.005;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return key.trim().equals(given.trim());
        }
    }

    private static Set<String> matrixPairs(String answer) {
        Set<String> pairs = new HashSet<>();
        for (String row : answer.split("\\|")) {
            String[] parts = row.split("#");
            if (parts.length == 2) {
                for (String column : parts[1].split(",")) {
                    pairs.add(parts[0].trim() + "#" + column.trim());
                }
            }
        }
        return pairs;
    }

    private JsonArray attemptHistoryJson(JsonObject t, long userId, boolean withClock) {
        JsonArray history = new JsonArray();
        for (TestAttempt a : store.testAttempts(userId, Json.i(t, "testStcMapId"))) {
            JsonObject o = new JsonObject();
            o.addProperty("testUserId", String.valueOf(a.id));
            o.addProperty("status", String.valueOf(a.status));
            o.addProperty("attempt", String.valueOf(a.attemptNo));
            o.addProperty("marks_secured", String.valueOf(a.marks));
            o.addProperty("current_question", String.valueOf(a.currentQuestion));
            o.addProperty("TotalQuesAttempt", a.responses.size());
            o.addProperty("correct_time", String.valueOf(a.correctTime));
            o.addProperty("inCorrect_time", String.valueOf(a.incorrectTime));
            o.addProperty("skipped_time", String.valueOf(a.skippedTime));
            o.addProperty("time_left", String.valueOf(a.timeLeft));
            o.addProperty("incorrect_ques", String.valueOf(a.incorrect));
            o.addProperty("skipped_ques", String.valueOf(a.skipped));
            o.addProperty("attemp_date", Store.dateTime(a.startedAt));
            if (withClock) {
                o.addProperty("modified_date", Store.dateTime(a.modifiedAt));
                o.addProperty("current_question_timetaken", a.currentQuestionTimeTaken);
            }
            JsonArray questionHistory = new JsonArray();
            for (TestAttempt.Response response : a.responses.values()) {
                JsonObject q = new JsonObject();
                q.addProperty("testUserResponseId", String.valueOf(response.id));
                q.addProperty("testQuestionId", String.valueOf(response.questionId));
                q.addProperty("choosenOption", response.answer);
                if (response.correct != null) {
                    q.addProperty("isCorrect", response.correct ? "1" : "0");
                }
                q.addProperty("isSkipped", response.skipped ? "1" : "0");
                q.addProperty("marksObtained", String.valueOf(Math.round(response.marksObtained)));
                q.addProperty("negativeMarks", String.valueOf(response.negativeMarks));
                q.addProperty("review", response.review ? "1" : "0");
                q.addProperty("timeTaken", String.valueOf(response.timeTaken));
                q.addProperty("modified", Store.dateTime(response.modifiedAt));
                q.addProperty("file", "");
                questionHistory.add(q);
            }
            o.add("question_history", questionHistory);
            history.add(o);
        }
        return history;
    }

    /**
     * The best finished score of each user at the test.
     */
    private Map<Long, Float> bestScores(JsonObject t) {
        Map<Long, Float> best = new LinkedHashMap<>();
        for (TestAttempt a : store.completedTestAttempts(Json.i(t, "testStcMapId"))) {
            Float earlier = best.get(a.userId);
            if (earlier == null || a.marks > earlier) {
                best.put(a.userId, a.marks);
            }
        }
        return best;
    }

    /**
     * 1 + the users who scored more; "" before the user has finished the test.
     */
    private String userRank(JsonObject t, long userId) {
        Map<Long, Float> best = bestScores(t);
        Float mine = best.get(userId);
        if (mine == null) {
            return "";
        }
        int rank = 1;
        for (Float other : best.values()) {
            rank += other > mine ? 1 : 0;
        }
        return String.valueOf(rank);
    }

    /**
     * The share of test takers who scored less, in percent; "" before the user has finished.
     */
    private String userPercentile(JsonObject t, long userId) {
        Map<Long, Float> best = bestScores(t);
        Float mine = best.get(userId);
        if (mine == null) {
            return "";
        }
        int below = 0;
        for (Float other : best.values()) {
            below += other < mine ? 1 : 0;
        }
        return String.format(Locale.ROOT, "%.2f", below * 100f / best.size());
    }

    /**
     * Seconds, rounded, that the users who answered the question in a finished attempt took on it.
     */
    private int averageTime(JsonObject t, int questionId) {
        int total = 0;
        int count = 0;
        for (TestAttempt a : store.completedTestAttempts(Json.i(t, "testStcMapId"))) {
            TestAttempt.Response response = a.responses.get(questionId);
            if (response != null && !response.skipped) {
                total += response.timeTaken;
                count++;
            }
        }
        return count == 0 ? 0 : Math.round((float) total / count);
    }

    // ---- tests

    /**
     * {start, end}: the test can be started inside this window.
     */
    private long[] window(JsonObject t) {
        return new long[]{windowBase + Json.i(t, "startOffsetDays") * DAY, windowBase + Json.i(t, "endOffsetDays") * DAY};
    }

    private boolean isLive(JsonObject t, long now) {
        long[] window = window(t);
        return now >= window[0] && now < window[1];
    }

    /**
     * True when the test is free or the user has access (Store.hasAccess) to its subject in one of
     * its courses; courseId 0 means any of them.
     */
    private boolean hasAccess(JsonObject t, User user, int courseId, long now) {
        if (Json.i(t, "isPaid") == 0) {
            return true;
        }
        for (JsonElement c : t.getAsJsonArray("courses")) {
            if ((courseId == 0 || c.getAsInt() == courseId) && store.hasAccess(user.id, c.getAsInt(), Json.i(t, "subjectId"), now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A seeded text the test may leave out, "" then.
     */
    private static String text(JsonObject t, String key) {
        return t.has(key) ? Json.s(t, key) : "";
    }

    private List<JsonObject> questionsOf(JsonObject t) {
        return store.seed.testQuestions(Json.i(t, "testStcMapId"));
    }

    private int totalMarks(JsonObject t) {
        int marks = 0;
        for (JsonObject q : questionsOf(t)) {
            marks += Json.i(q, "marks");
        }
        return marks;
    }

    private JsonObject question(JsonObject t, int questionId) {
        for (JsonObject q : questionsOf(t)) {
            if (Json.i(q, "id") == questionId) {
                return q;
            }
        }
        return null;
    }

    /**
     * The chapter of a question's slo, 0 when unknown.
     */
    private int chapterId(JsonObject q) {
        JsonObject chapter = store.seed.chapterOfSlo(Json.i(q, "sloId"));
        return chapter == null ? 0 : Json.i(chapter, "id");
    }

    private Set<Integer> chaptersOf(JsonObject t) {
        Set<Integer> chapters = new LinkedHashSet<>();
        for (JsonObject q : questionsOf(t)) {
            chapters.add(chapterId(q));
        }
        return chapters;
    }

    private static JsonArray wrapTestStats(JsonArray testStats) {
        JsonObject o = new JsonObject();
        o.add("test_stats", testStats);
        JsonArray data = new JsonArray();
        data.add(o);
        return data;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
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
        Set<Integer> wanted = ids(r.query("filters[" + name + "]"));
        return wanted == null || wanted.contains(value);
    }

    /**
     * True when filters[name] is absent or equals the value.
     */
    private static boolean matches(Request r, String name, int value) {
        String wanted = r.query("filters[" + name + "]");
        return wanted == null || AuthHandler.parseInt(wanted) == value;
    }

    /**
     * "1,2,3" as ids; null when the parameter is absent.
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

    private static Set<String> csv(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : (text == null ? "" : text).split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }
}
