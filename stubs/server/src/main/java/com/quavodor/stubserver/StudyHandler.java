package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Study content of a chapter (api-surface.md 4.3, 4.5): chapters with the user's access (E31), slos
 * (E32, E33), a video's stream (E40) and feedback (E36-E38), revision notes (E39) and their PDF
 * download (E43), and questions: previous-year and board-paper lists (E58, E59), question detail
 * and similar questions (E60), practice answers (E61). Paid content (chapter notes, videos other
 * than the popular ones) is served only to a user with access to the course (Store.hasAccess).
 */
final class StudyHandler {

    private static final int FEATURE_PREVIOUS_YEAR = 3;
    private static final int FEATURE_BOARD_PAPER = 4;

    private final Store store;

    StudyHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/contentapi/v2/chapters", this::chapters);
        router.get("/contentapi/v1/slos", this::slos);
        router.get("/contentapi/v2/slos", this::slos);
        router.get("/contentapi/v4/fat_videos/{videoId}", this::videoStream);
        router.get("/contentapi/v3/fat_videos/{videoId}/comments", this::videoFeedback);
        router.post("/contentapi/v3/fat_videos/{videoId}/comments", this::submitVideoFeedback);
        router.get("/contentapi/v3/video_category", this::videoCategories);
        router.get("/contentapi/v3/revision_notes", this::notes);
        router.get("/contentapi/v2/revision_notes?output=pdf", this::notesDownload);
        router.get("/contentapi/v2/questions?filters[sloId]", this::questionsOfSlos);
        router.get("/contentapi/v2/questions/{ids}", this::questionDetail);
        router.post("/contentapi/v2/questions/_save_entrance_user_response", this::savePracticeAnswers);
    }

    /**
     * E31: the active chapters of filters[textbookId] in filters[courseId] (none when the textbook is
     * not in that course), each with the user's access, its features and counts, and one
     * textbookDetails row. Numbers come as numbers with types=number.
     */
    private Reply chapters(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int textbookId = AuthHandler.parseInt(r.query("filters[textbookId]"));
        int courseId = AuthHandler.parseInt(r.query("filters[courseId]"));
        JsonObject textbook = store.seed.textbook(textbookId);
        if (textbook == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Textbook " + r.query("filters[textbookId]") + " not found"));
        }
        boolean access = store.hasAccess(user.id, courseId, Json.i(textbook, "subject_id"), System.currentTimeMillis());
        JsonArray data = new JsonArray();
        if (Json.arrayHasInt(textbook.getAsJsonArray("courses"), courseId)) {
            for (JsonObject chapter : store.seed.chaptersOfTextbook(textbookId)) {
                if (Json.i(chapter, "isActive") == 1) {
                    data.add(Json.project(chapterJson(chapter, textbookId, access), ContentHandler.projection(r)));
                }
            }
        }
        return Reply.ok(Json.okA("number".equals(r.query("types")) ? data : Json.numbersAsStrings(data)));
    }

    private JsonObject chapterJson(JsonObject chapter, int textbookId, boolean access) {
        int chapterId = Json.i(chapter, "id");
        int videos = 0;
        JsonArray slo = new JsonArray();
        int notes = 0;
        int boardQuestions = 0;
        int previousYearQuestions = 0;
        for (JsonObject s : store.seed.slosOfChapter(chapterId)) {
            int sloId = Json.i(s, "id");
            int sloVideos = 0;
            for (JsonElement e : store.seed.videos) {
                JsonObject v = e.getAsJsonObject();
                if (Json.i(v, "slo_id") == sloId && Json.i(v, "is_active") == 1 && Json.i(v, "video_type") == 2) {
                    sloVideos++;
                }
            }
            JsonObject sloCount = new JsonObject();
            sloCount.addProperty("noOfVideo", sloVideos);
            slo.add(sloCount);
            videos += sloVideos;
            notes += notesOfSlo(sloId).size();
            boardQuestions += questionsOfSlo(sloId, FEATURE_BOARD_PAPER).size();
            previousYearQuestions += questionsOfSlo(sloId, FEATURE_PREVIOUS_YEAR).size();
        }
        int mcqTests = 0;
        int writtenTests = 0;
        for (JsonElement e : store.seed.tests) {
            JsonObject t = e.getAsJsonObject();
            if (Json.i(t, "chapterId") == chapterId && Json.i(t, "feature") == 1) {
                if ("2".equals(Json.s(t, "type"))) {
                    writtenTests++;
                } else {
                    mcqTests++;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", chapterId);
        out.addProperty("name", Json.s(chapter, "name"));
        out.addProperty("chapterNo", Json.i(chapter, "chapterNo"));
        out.addProperty("flow", Json.i(chapter, "flow"));
        out.addProperty("isActive", 1);
        out.addProperty("isExtra", 0);
        out.addProperty("hasAccess", access ? 1 : 0);
        out.addProperty("hasLp", videos > 0 ? 1 : 0);
        out.addProperty("hasCurr", 1);
        out.addProperty("hashtmlActivity", 0);
        out.addProperty("hasRevisionNotes", notes > 0 ? 1 : 0);
        out.addProperty("hasBoardPaperQuestion", boardQuestions > 0 ? 1 : 0);
        out.addProperty("hasSolvedPaperQuestion", previousYearQuestions > 0 ? 1 : 0);
        out.addProperty("hasPracticeQues", previousYearQuestions > 0 ? 1 : 0);
        out.addProperty("noOfMCQTest", mcqTests);
        out.addProperty("noOfWrittenTest", writtenTests);
        out.addProperty("chapterTestCount", mcqTests + writtenTests);
        out.addProperty("revisionNotesCount", notes);
        out.addProperty("lpCount", videos);
        out.addProperty("lPVideoCount", videos);
        out.addProperty("noOfLessons", slo.size());
        out.add("slo", slo);
        JsonObject details = new JsonObject();
        details.addProperty("textbookId", textbookId);
        details.addProperty("noOfMCQTest", mcqTests);
        details.addProperty("noOfWrittenTest", writtenTests);
        details.addProperty("chapterFlow", Json.i(chapter, "flow"));
        JsonArray textbookDetails = new JsonArray();
        textbookDetails.add(details);
        out.add("textbookDetails", textbookDetails);
        return out;
    }

    /**
     * E32 / E33: the active slos of the chapters in filters[chapterId], with their question counts
     * and the chapter they belong to.
     */
    private Reply slos(Request r) {
        Set<Integer> chapterIds = ContentHandler.ids(r.query("filters[chapterId]"));
        if (chapterIds == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "filters[chapterId] is required"));
        }
        JsonArray data = new JsonArray();
        for (int chapterId : chapterIds) {
            for (JsonObject s : store.seed.slosOfChapter(chapterId)) {
                int sloId = Json.i(s, "id");
                int questions = questionsOfSlo(sloId, 0).size();
                JsonObject out = new JsonObject();
                out.addProperty("id", sloId);
                out.addProperty("title", Json.s(s, "title"));
                out.addProperty("thumbnail", "");
                out.addProperty("noOfLogInQuestion", questions);
                out.addProperty("noOfLogedOutQuestion", questions);
                out.addProperty("hasPracticeQuestion", questionsOfSlo(sloId, FEATURE_PREVIOUS_YEAR).isEmpty() ? 0 : 1);
                out.addProperty("hasWorksheet", 0);
                JsonObject chapter = new JsonObject();
                chapter.addProperty("chapterId", chapterId);
                chapter.addProperty("flow", Json.i(s, "flow"));
                JsonArray chapterDetails = new JsonArray();
                chapterDetails.add(chapter);
                out.add("chapterDetails", chapterDetails);
                data.add(Json.project(out, ContentHandler.projection(r)));
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E40: where to stream a video from. Popular videos (top_video) play for everyone, other videos
     * only with access to a course of their textbook. The app drops the last two characters of
     * full_video_path: here the security level asked for (browser=L1|L3).
     */
    private Reply videoStream(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String level = r.query("browser");
        if (!"L1".equals(level) && !"L3".equals(level)) {
            return Reply.ok(Json.errorA(Json.FAILED, "browser must be L1 or L3"));
        }
        JsonObject video = store.seed.video(AuthHandler.parseInt(r.pathVar("videoId")));
        if (video == null || Json.i(video, "is_active") != 1) {
            return Reply.ok(Json.errorA(Json.FAILED, "Video not found"));
        }
        JsonObject chapter = store.seed.chapter(Json.i(video, "chapter_id"));
        JsonObject textbook = store.seed.textbook(Json.i(chapter, "textbookId"));
        int subjectId = Json.i(textbook, "subject_id");
        if (Json.i(video, "top_video") != 1 && !hasAccessToTextbook(user, textbook)) {
            return Reply.ok(Json.errorA(Json.FAILED, store.seed.configString("paid_screen_text")));
        }
        String mediaBase = store.seed.configString("media_base");
        JsonObject subject = store.seed.subject(subjectId);
        JsonObject out = new JsonObject();
        out.addProperty("video_id", Json.s(video, "video_id"));
        out.addProperty("title", Json.s(video, "title"));
        out.addProperty("thumbnail_new", mediaBase + Json.s(video, "thumbnail"));
        out.addProperty("full_video_path", mediaBase + Json.s(video, "file_name") + level);
        out.addProperty("lurl", "");
        out.addProperty("subject_name", subject == null ? "" : Json.s(subject, "name"));
        out.addProperty("slo_title", Json.s(video, "slo_title"));
        out.addProperty("video_flow", Json.s(video, "video_flow"));
        return Reply.ok(Json.okA(out));
    }

    /**
     * E36: the user's own feedback on the video, newest first.
     */
    private Reply videoFeedback(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.query("filters[userId]"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only see your own feedback"));
        }
        JsonArray data = new JsonArray();
        for (JsonObject f : store.videoFeedback(user.id, AuthHandler.parseInt(r.pathVar("videoId")))) {
            data.add(f);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E37: stores a vote (1 up, 0 down) with optional text and an active category.
     */
    private Reply submitVideoFeedback(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.form("userId")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only give your own feedback"));
        }
        int videoId = AuthHandler.parseInt(r.pathVar("videoId"));
        if (store.seed.video(videoId) == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Video not found"));
        }
        String vote = AuthHandler.trim(r.form("isVote"));
        if (!"0".equals(vote) && !"1".equals(vote)) {
            return Reply.ok(Json.errorA(Json.FAILED, "isVote must be 0 or 1"));
        }
        String categoryId = r.form("categoryId");
        if (categoryId != null && !activeCategory(AuthHandler.parseInt(categoryId))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown feedback category " + categoryId));
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", user.id);
        feedback.addProperty("videoId", videoId);
        feedback.addProperty("isVote", vote);
        feedback.addProperty("html", AuthHandler.trim(r.form("html")));
        feedback.addProperty("categoryId", categoryId == null ? "" : AuthHandler.number(categoryId));
        feedback.addProperty("created", Store.dateTime(System.currentTimeMillis()));
        store.addVideoFeedback(feedback);
        Log.event("Video feedback from user " + user.id + " on video " + videoId + ": vote " + vote);
        return Reply.ok(Json.okA(feedback));
    }

    /**
     * E38: the active feedback categories.
     */
    private Reply videoCategories(Request r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.seed.videoCategories) {
            if (Json.i(e.getAsJsonObject(), "isActive") == 1) {
                data.add(e);
            }
        }
        return Reply.ok(Json.okA(data));
    }

    private boolean activeCategory(int id) {
        for (JsonElement e : store.seed.videoCategories) {
            JsonObject c = e.getAsJsonObject();
            if (Json.i(c, "id") == id && Json.i(c, "isActive") == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * E39: the chapter's revision notes (HTML, one per slo in flow order) for a user with access to
     * filters[courseId].
     */
    private Reply notes(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject chapter = store.seed.chapter(AuthHandler.parseInt(r.query("filters[chapter_id]")));
        if (chapter == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Chapter not found"));
        }
        JsonObject textbook = store.seed.textbook(Json.i(chapter, "textbookId"));
        int courseId = AuthHandler.parseInt(r.query("filters[courseId]"));
        if (!Json.arrayHasInt(textbook.getAsJsonArray("courses"), courseId)
                || !store.hasAccess(user.id, courseId, Json.i(textbook, "subject_id"), System.currentTimeMillis())) {
            return Reply.ok(Json.errorA(Json.FAILED, store.seed.configString("paid_screen_text")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject slo : store.seed.slosOfChapter(Json.i(chapter, "id"))) {
            for (JsonObject note : notesOfSlo(Json.i(slo, "id"))) {
                JsonObject out = new JsonObject();
                out.addProperty("rn_file_text", Json.s(note, "html"));
                out.addProperty("rn_file_name", "");
                out.addProperty("rn_is_paid", Json.s(note, "is_paid"));
                out.addProperty("rn_is_active", Json.s(note, "is_active"));
                out.addProperty("slo_id", Json.s(slo, "id"));
                out.addProperty("slo_flow", Json.i(slo, "flow"));
                data.add(Json.project(out, ContentHandler.projection(r)));
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E43: the chapter's notes as a PDF inside a zip, for a user with access to a course of the
     * chapter's textbook; HTTP 403 without access, 404 without notes (the app's downloader takes any
     * 2xx body as the file).
     */
    private Reply notesDownload(Request r) throws IOException {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.status(401, Json.sessionExpiredA());
        }
        JsonObject chapter = store.seed.chapter(AuthHandler.parseInt(r.query("filters[chapter_id]")));
        if (chapter == null) {
            return Reply.status(404, Json.errorA(Json.FAILED, "Chapter not found"));
        }
        if (!hasAccessToTextbook(user, store.seed.textbook(Json.i(chapter, "textbookId")))) {
            return Reply.status(403, Json.errorA(Json.FAILED, store.seed.configString("paid_screen_text")));
        }
        List<String> html = new ArrayList<>();
        for (JsonObject slo : store.seed.slosOfChapter(Json.i(chapter, "id"))) {
            for (JsonObject note : notesOfSlo(Json.i(slo, "id"))) {
                html.add(Json.s(note, "html"));
            }
        }
        if (html.isEmpty()) {
            return Reply.status(404, Json.errorA(Json.FAILED, "This chapter has no revision notes"));
        }
        byte[] pdf = NotesPdf.pdf(Json.s(chapter, "name") + ": revision notes", html);
        return Reply.file(NotesPdf.zip("revision_notes_" + Json.i(chapter, "id") + ".pdf", pdf), "application/zip");
    }

    /**
     * E58 / E59: questions of the slos in filters[sloId] with the feature in filters[testFeature]
     * (previous-year) or filters[questionFeatureId] (board papers), optionally only the exams in
     * filters[examNameId]; in slo then flow order.
     */
    private Reply questionsOfSlos(Request r) {
        Set<Integer> sloIds = ContentHandler.ids(r.query("filters[sloId]"));
        String featureParam = r.query("filters[testFeature]") != null ? r.query("filters[testFeature]")
                : r.query("filters[questionFeatureId]");
        if (featureParam == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "filters[testFeature] or filters[questionFeatureId] is required"));
        }
        int feature = AuthHandler.parseInt(featureParam);
        Set<Integer> examNames = ContentHandler.ids(r.query("filters[examNameId]"));
        JsonArray data = new JsonArray();
        for (int sloId : sloIds) {
            int flow = 0;
            for (JsonObject q : questionsOfSlo(sloId, feature)) {
                flow++;
                if (examNames != null && !examNames.contains(Json.i(q, "examNameId"))) {
                    continue;
                }
                JsonObject out = questionJson(q, false);
                out.addProperty("testQuestionFlow", flow);
                out.addProperty("feature", feature);
                out.addProperty("type", 1);
                JsonArray sloMap = new JsonArray();
                sloMap.add(sloId);
                out.add("sloMap", sloMap);
                data.add(Json.project(out, ContentHandler.projection(r)));
            }
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E60: the questions whose ids are in the path (comma-separated), in that order; with
     * filters[metaInfo]=1 each carries its meta (concept, reference, similar question ids as NPQ).
     */
    private Reply questionDetail(Request r) {
        boolean meta = "1".equals(r.query("filters[metaInfo]"));
        JsonArray data = new JsonArray();
        for (String id : r.pathVar("ids").split(",")) {
            JsonObject q = store.seed.question(AuthHandler.parseInt(id));
            if (q == null) {
                return Reply.ok(Json.errorA(Json.FAILED, "Question " + id.trim() + " not found"));
            }
            data.add(questionJson(q, meta));
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E61: the signed-in user's answers to practice questions; the latest answer per question is
     * kept.
     */
    private Reply savePracticeAnswers(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject body = r.json();
        JsonArray responses = body == null || !body.has("question_responses") || !body.get("question_responses").isJsonArray()
                ? null : body.getAsJsonArray("question_responses");
        if (responses == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "question_responses is required"));
        }
        for (JsonElement e : responses) {
            JsonObject answer = e.getAsJsonObject();
            if (!String.valueOf(user.id).equals(Json.s(answer, "userId"))) {
                return Reply.ok(Json.errorA(Json.FAILED, "You can only save your own answers"));
            }
            if (store.seed.question(AuthHandler.parseInt(Json.s(answer, "questionId"))) == null) {
                return Reply.ok(Json.errorA(Json.FAILED, "Question " + Json.s(answer, "questionId") + " not found"));
            }
        }
        for (JsonElement e : responses) {
            store.savePracticeAnswer(user.id, e.getAsJsonObject());
        }
        Log.event("Practice answers from user " + user.id + ": " + responses);
        JsonObject data = new JsonObject();
        data.addProperty("saved", responses.size());
        return Reply.ok(Json.okA(data));
    }

    private JsonObject questionJson(JsonObject q, boolean withMeta) {
        JsonObject out = new JsonObject();
        out.addProperty("id", Json.i(q, "id"));
        out.addProperty("rcHtml", "");
        out.addProperty("question", Json.s(q, "question"));
        for (int i = 1; i <= 4; i++) {
            out.addProperty("option" + i, Json.s(q, "option" + i));
        }
        out.addProperty("answer", Json.s(q, "answer"));
        out.addProperty("solution", Json.s(q, "solution"));
        out.addProperty("sloId", Json.i(q, "sloId"));
        out.addProperty("examName", Json.s(q, "examName"));
        out.addProperty("examType", Json.s(q, "examType"));
        out.addProperty("examYear", Json.s(q, "examYear"));
        if (withMeta && q.has("meta")) {
            JsonObject meta = q.getAsJsonObject("meta").deepCopy();
            StringBuilder similar = new StringBuilder();
            for (JsonElement id : q.getAsJsonArray("similar")) {
                similar.append(similar.length() > 0 ? "," : "").append(id.getAsInt());
            }
            meta.addProperty("NPQ", similar.toString());
            out.add("meta", meta);
        }
        return out;
    }

    /**
     * Questions of a slo with the feature (0 = any), in seed order.
     */
    private List<JsonObject> questionsOfSlo(int sloId, int feature) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.seed.questions) {
            JsonObject q = e.getAsJsonObject();
            if (Json.i(q, "sloId") == sloId && (feature == 0 || Json.i(q, "feature") == feature)) {
                out.add(q);
            }
        }
        return out;
    }

    private List<JsonObject> notesOfSlo(int sloId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.seed.notes) {
            JsonObject n = e.getAsJsonObject();
            if (Json.i(n, "slo_id") == sloId && Json.i(n, "is_active") == 1) {
                out.add(n);
            }
        }
        return out;
    }

    private boolean hasAccessToTextbook(User user, JsonObject textbook) {
        long now = System.currentTimeMillis();
        for (JsonElement course : textbook.getAsJsonArray("courses")) {
            if (store.hasAccess(user.id, course.getAsInt(), Json.i(textbook, "subject_id"), now)) {
                return true;
            }
        }
        return false;
    }
}
