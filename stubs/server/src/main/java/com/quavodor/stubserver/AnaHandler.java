package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Ask & Answer (api-surface.md 4.8): question feeds (E80), search (E81), a question's thread (E83),
 * answers (E84), asking (E85), likes (E86), flags (E87), subjects and chapters to ask in (E89), a
 * question's journey (E90) and the daily ask limit (E91); plus the images posted with questions and
 * answers. Bodies have no envelope; failures are {"error": text}. No user of the stand-in is an
 * expert, so nothing carries an expert's answer, up-vote or seal.
 */
final class AnaHandler {

    private static final String IMAGE_PATH = "/mn_ask_answer/images/";
    private static final String IMAGE_HOST = "https://srv1.media.example";
    private static final String QUESTION_URL = "https://content.example/ask-answer/question/";

    private final Store store;
    /** Questions to the experts (doubts on chat) go through the same path. */
    private final Route.Action expertQuestion;

    AnaHandler(Store store, Route.Action expertQuestion) {
        this.store = store;
        this.expertQuestion = expertQuestion;
    }

    void register(Router router) {
        router.get("/askanswerapi/v1/getQuestionList", this::questionList);
        router.post("/askanswerapi/v1/getQuestionList", this::questionList);
        router.post("/mn_ask_answer/api/getSearchResult", this::search);
        router.post("/askanswerapi/v1/getAnswersForQuestion", this::thread);
        router.post("/askanswerapi/v1/putAnswer", this::putAnswer);
        router.post("/mn_ask_answer/api/putQuestion", this::putQuestion);
        router.post("/askanswerapi/v1/putMessageLike", this::like);
        router.post("/mn_ask_answer/api/putMarkOffensiveQuestion", this::flag);
        router.post("/mn_ask_answer/api/getContentMap", this::contentMap);
        router.get("/askanswerapi/v1/getquestionjourney", this::journey);
        router.post("/askanswerapi/v1/getuserquestionlimit", this::askLimit);
        router.get(IMAGE_PATH + "{name}", this::image);
    }

    // ---- E80 feeds

    /**
     * One endpoint for every feed, chosen by flags: myQuestion / myAnswer / myFollowup (the user's
     * own lists), popularQuestionList and recommendedQuestionList (most liked, then most answered
     * first), expertAnswerQuestionList, or the latest questions. Board, grade, subject and chapter
     * filter when given and not 0. Questions closed by flags drop out of every list but the asker's.
     */
    private Reply questionList(Request r) {
        User me = store.sessionUser(r);
        boolean mine = is(r, "myQuestion");
        boolean myAnswers = is(r, "myAnswer");
        boolean followed = is(r, "myFollowup");
        if ((mine || myAnswers || followed) && me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        boolean popular = is(r, "popularQuestionList") || is(r, "recommendedQuestionList");
        // Only questions an expert answered: none here.
        boolean expertAnswered = is(r, "expertAnswerQuestionList");
        List<Qna.Question> found = new ArrayList<>();
        for (Qna.Question q : store.qna.questions()) {
            boolean wanted;
            if (mine) {
                wanted = q.userId == me.id;
            } else if (myAnswers) {
                wanted = q.active && q.answeredBy(me.id);
            } else if (followed) {
                // Following sends nothing to the server (the app's followQuestion is empty), so
                // no user follows a question.
                wanted = false;
            } else {
                wanted = q.active && matchesFilter(r, q) && !expertAnswered;
            }
            if (wanted) {
                found.add(q);
            }
        }
        found.sort(popular ? POPULAR_FIRST : NEWEST_FIRST);
        JsonObject body = page(found, param(r, "offset"), param(r, "limit"), is(r, "popularQuestionList"));
        if (is(r, "popularQuestionList")) {
            body.addProperty("currentServerTime", Store.dateTime(System.currentTimeMillis()));
        }
        return Reply.ok(body);
    }

    private boolean matchesFilter(Request r, Qna.Question q) {
        return matches(param(r, "curriculumId"), q.curriculumId) && matches(param(r, "gradeId"), q.gradeId)
                && matches(param(r, "subjectId"), q.subjectId) && matches(param(r, "chapterId"), q.chapterId);
    }

    /**
     * A filter value that is missing or 0 matches everything.
     */
    private static boolean matches(String filter, int value) {
        int wanted = AuthHandler.parseInt(filter);
        return wanted == 0 || wanted == value;
    }

    private static final Comparator<Qna.Question> NEWEST_FIRST = (a, b) -> Long.compare(b.id, a.id);

    private static final Comparator<Qna.Question> POPULAR_FIRST = (a, b) -> {
        int byLikes = Integer.compare(b.likedBy.size(), a.likedBy.size());
        if (byLikes != 0) {
            return byLikes;
        }
        int byAnswers = Integer.compare(b.activeAnswers().size(), a.activeAnswers().size());
        return byAnswers != 0 ? byAnswers : NEWEST_FIRST.compare(a, b);
    };

    /**
     * The question-list body: totalQuestions, questionList keyed by rank (the app orders by these
     * integer keys) and allUserArr with the askers and answerers of the page.
     */
    private JsonObject page(List<Qna.Question> found, String offsetText, String limitText, boolean withAnswerCount) {
        int offset = Math.max(0, AuthHandler.parseInt(offsetText));
        int limit = AuthHandler.parseInt(limitText);
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        JsonObject list = new JsonObject();
        Set<Long> userIds = new LinkedHashSet<>();
        for (int i = offset; i < end; i++) {
            Qna.Question q = found.get(i);
            JsonObject json = questionJson(q, userIds);
            if (withAnswerCount) {
                json.addProperty("noOfAnswers", q.activeAnswers().size());
            }
            list.add(String.valueOf(i), json);
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalQuestions", String.valueOf(found.size()));
        body.add("questionList", list);
        body.add("allUserArr", users(userIds));
        return body;
    }

    // ---- E81 search

    /**
     * With an image: the questions posted with the same picture. Otherwise the words of the
     * keyword against the questions' text: a question matches when it holds at least half of
     * them, the ones holding more first, then the newest.
     */
    private Reply search(Request r) {
        byte[] image = imagePart(r);
        List<Qna.Question> found = new ArrayList<>();
        Map<Qna.Question, Integer> scores = new LinkedHashMap<>();
        if (image != null) {
            String digest = digest(image);
            for (Qna.Question q : store.qna.questions()) {
                if (q.active && digest.equals(q.imageDigest)) {
                    found.add(q);
                }
            }
            found.sort(NEWEST_FIRST);
        } else {
            Set<String> words = words(param(r, "keyword"));
            for (Qna.Question q : store.qna.questions()) {
                Set<String> text = words(q.html);
                int hits = 0;
                for (String w : words) {
                    if (text.contains(w)) {
                        hits++;
                    }
                }
                if (q.active && hits > 0 && hits * 2 >= words.size()) {
                    found.add(q);
                    scores.put(q, hits);
                }
            }
            found.sort((a, b) -> {
                int byHits = Integer.compare(scores.get(b), scores.get(a));
                return byHits != 0 ? byHits : NEWEST_FIRST.compare(a, b);
            });
        }
        return Reply.ok(page(found, param(r, "offset"), param(r, "limit"), false));
    }

    /**
     * Lower-case words of a text, its HTML tags left out.
     */
    static Set<String> words(String html) {
        Set<String> out = new LinkedHashSet<>();
        if (html == null) {
            return out;
        }
        String text = html.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
        for (String w : text.split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    // ---- E83 thread

    private Reply thread(Request r) {
        Qna.Question q = store.qna.question(AuthHandler.parseInt(param(r, "questionId")));
        if (q == null || (!q.active && !isAsker(r, q))) {
            return Reply.ok(error("This question is not available"));
        }
        Set<Long> userIds = new LinkedHashSet<>();
        JsonObject body = questionJson(q, userIds);
        body.add("followUpBy", new JsonObject());
        body.add("allUserArr", users(userIds));
        return Reply.ok(body);
    }

    private boolean isAsker(Request r, Qna.Question q) {
        User me = store.sessionUser(r);
        return me != null && me.id == q.userId;
    }

    // ---- E84 answer

    private Reply putAnswer(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Qna.Question q = store.qna.question(AuthHandler.parseInt(r.form("questionId")));
        if (q == null || !q.active) {
            return Reply.ok(error("This question is no longer open for answers"));
        }
        String html = AuthHandler.trim(r.form("html"));
        byte[] image = imagePart(r);
        if (html.isEmpty() && image == null) {
            return Reply.ok(error("Please write your answer"));
        }
        String imageName = image == null ? null : saveImage("a" + store.qna.nextAnswerId(), image);
        Qna.Answer a = store.qna.addAnswer(q, me.id, withImage(html, imageName), System.currentTimeMillis(), imageName);
        Log.event("User " + me.id + " answered question " + q.id + " (answer " + a.id + ")");
        JsonObject body = new JsonObject();
        body.addProperty("answerId", a.id);
        body.addProperty("questionId", q.id);
        return Reply.ok(body);
    }

    // ---- E85 ask

    /**
     * A question in a subject (and chapter) of the seed, posted by the session's user; the answer
     * is {"Message", "questionId"} with what was stored. Whether the question is a paid user's is
     * the server's own order record, not the isPaidUser the app sends.
     */
    private Reply putQuestion(Request r) throws Exception {
        if ("connectExpert".equals(r.form("sourceKey"))) {
            return expertQuestion.handle(r);
        }
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String html = AuthHandler.trim(r.form("html"));
        byte[] image = imagePart(r);
        if (html.isEmpty() && image == null) {
            return Reply.ok(error("Please write your question"));
        }
        int subjectId = AuthHandler.parseInt(r.form("subjectId"));
        int chapterId = AuthHandler.parseInt(r.form("chapterId"));
        JsonObject subject = store.seed.subject(subjectId);
        if (subject == null) {
            return Reply.ok(error("Please choose the subject of your question"));
        }
        JsonObject chapter = store.seed.chapter(chapterId);
        JsonObject textbook = chapter == null ? null : store.seed.textbook(Json.i(chapter, "textbookId"));
        if (chapterId != 0 && (textbook == null || Json.i(textbook, "subject_id") != subjectId)) {
            return Reply.ok(error("Please choose a chapter of " + Json.s(subject, "name")));
        }
        long now = System.currentTimeMillis();
        String imageName = image == null ? null : saveImage("q" + store.qna.nextQuestionId(), image);
        Qna.Question q = store.qna.addQuestion(me.id, withImage(html, imageName), now, imageName,
                image == null ? null : digest(image), AuthHandler.parseInt(r.form("curriculumId")),
                AuthHandler.parseInt(r.form("gradeId")), subjectId,
                textbook == null ? 0 : Json.i(textbook, "textbook_id"), chapterId, store.paidStatus(me.id, now) == 1);
        Log.event("User " + me.id + " asked question " + q.id);
        JsonObject body = new JsonObject();
        body.addProperty("Message", "Your question has been posted. You will be notified when it is answered.");
        body.addProperty("questionId", q.id);
        body.addProperty("keywords", String.join(" ", words(html)));
        body.addProperty("gradeId", q.gradeId);
        body.addProperty("subjectId", q.subjectId);
        body.addProperty("chapterId", q.chapterId);
        return Reply.ok(body);
    }

    // ---- E86 like

    /**
     * rating 1 likes, -1 unlikes, 0 takes back the user's like or unlike; isQuestion "1" names a
     * question, else an answer. noOfUp is the number of likes.
     */
    private Reply like(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Qna.Post post = post(r.form("isQuestion"), r.form("messageId"));
        if (post == null || !post.active) {
            return Reply.ok(error("This post is not available"));
        }
        int rating = AuthHandler.parseInt(r.form("rating"));
        post.likedBy.remove(me.id);
        post.unLikedBy.remove(me.id);
        if (rating > 0) {
            post.likedBy.add(me.id);
        } else if (rating < 0) {
            post.unLikedBy.add(me.id);
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", "1");
        body.addProperty("noOfUp", post.likedBy.size());
        return Reply.ok(body);
    }

    // ---- E87 flag

    /**
     * A user flags a post once, for reason 1, 2 or 3 (3 with the user's own words); the post
     * closes (leaves the lists) when the seed's flags_to_close users have flagged it.
     */
    private Reply flag(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Qna.Post post = post(r.form("isQuestion"), r.form("questionId"));
        if (post == null || !post.active) {
            return Reply.ok(error("This post is not available"));
        }
        int reason = AuthHandler.parseInt(r.form("inappropriateId"));
        if (reason < 1 || reason > 3 || (reason == 3 && AuthHandler.trim(r.form("otherSpecifyText")).isEmpty())) {
            return Reply.ok(error("Please tell us why this post is inappropriate"));
        }
        if (!post.flaggedBy.add(me.id)) {
            return Reply.ok(error("You have already flagged this post"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", "1");
        if (post.flaggedBy.size() >= store.seed.configInt("ana_flags_to_close")) {
            post.active = false;
            body.addProperty("closed", "1");
            Log.event("Post " + post.id + " closed after " + post.flaggedBy.size() + " flags");
        }
        return Reply.ok(body);
    }

    private Qna.Post post(String isQuestion, String id) {
        int messageId = AuthHandler.parseInt(id);
        return "1".equals(isQuestion) ? store.qna.question(messageId) : store.qna.answer(messageId);
    }

    // ---- E89 subjects and chapters

    /**
     * What can be asked about in a board + grade: the subjects of the textbooks of its courses
     * (resource=subjects), or a subject's textbooks with their active chapters
     * (resource=textbooksWithChapters).
     */
    private Reply contentMap(Request r) {
        int board = AuthHandler.parseInt(r.form("curriculumId"));
        int grade = AuthHandler.parseInt(r.form("gradeId"));
        String resource = r.form("resource");
        List<JsonObject> textbooks = textbooksOf(board, grade);
        JsonArray data = new JsonArray();
        if ("subjects".equals(resource)) {
            Set<Integer> seen = new LinkedHashSet<>();
            for (JsonObject t : textbooks) {
                int subjectId = Json.i(t, "subject_id");
                JsonObject subject = store.seed.subject(subjectId);
                if (subject != null && seen.add(subjectId)) {
                    data.add(idName(subjectId, Json.s(subject, "name")));
                }
            }
        } else if ("textbooksWithChapters".equals(resource)) {
            int subjectId = AuthHandler.parseInt(r.form("subjectId"));
            for (JsonObject t : textbooks) {
                if (Json.i(t, "subject_id") != subjectId) {
                    continue;
                }
                JsonObject out = idName(Json.i(t, "textbook_id"), Json.s(t, "name"));
                JsonArray chapters = new JsonArray();
                for (JsonObject c : store.seed.chaptersOfTextbook(Json.i(t, "textbook_id"))) {
                    if (Json.i(c, "isActive") == 1) {
                        chapters.add(idName(Json.i(c, "id"), Json.s(c, "name")));
                    }
                }
                out.add("chapters", chapters);
                data.add(out);
            }
        } else {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown resource " + resource));
        }
        return Reply.ok(Json.okA(data));
    }

    private List<JsonObject> textbooksOf(int board, int grade) {
        Set<Integer> courses = new LinkedHashSet<>();
        for (JsonElement e : store.seed.courses) {
            JsonObject c = e.getAsJsonObject();
            if (Json.arrayHasInt(c.getAsJsonArray("boards"), board) && Json.arrayHasInt(c.getAsJsonArray("grades"), grade)) {
                courses.add(Json.i(c, "id"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.seed.textbooks) {
            JsonObject t = e.getAsJsonObject();
            for (JsonElement c : t.getAsJsonArray("courses")) {
                if (courses.contains(c.getAsInt())) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    private static JsonObject idName(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    // ---- E90 journey

    /**
     * What happened to the question so far: asked, and closed once it got its first answer (no
     * expert is ever assigned here). An unknown question has no journey.
     */
    private Reply journey(Request r) {
        Qna.Question q = store.qna.question(AuthHandler.parseInt(r.query("filters[questionId]")));
        JsonArray steps = new JsonArray();
        if (q != null) {
            steps.add(step("asked_question", q.postedAt));
            if (q.closedAt() != 0) {
                steps.add(step("closed_question", q.closedAt()));
            }
        }
        return Reply.ok(steps);
    }

    private static JsonObject step(String mode, long millis) {
        JsonObject o = new JsonObject();
        o.addProperty("questionmode", mode);
        o.addProperty("datetime", millis / 1000);
        return o;
    }

    // ---- E91 ask limit

    /**
     * Warns once the user has asked the seed's ana_daily_question_limit questions since midnight;
     * the user may still go on.
     */
    private Reply askLimit(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int limit = store.seed.configInt("ana_daily_question_limit");
        int asked = store.qna.askedToday(me.id, System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.addProperty("displayMessage", asked >= limit);
        body.addProperty("message", asked >= limit
                ? "You have already asked " + asked + " questions today, the daily limit is " + limit
                + ". Search for your doubt first: it may have been answered already."
                : "");
        return Reply.ok(body);
    }

    // ---- images

    private Reply image(Request r) {
        Qna.Image image = store.qna.image(r.pathVar("name"));
        if (image == null) {
            return Reply.status(404, Json.errorA(404, "No image " + r.pathVar("name")));
        }
        return Reply.file(image.bytes, image.contentType);
    }

    /** The bytes of the request's image part, or null. */
    private static byte[] imagePart(Request r) {
        Request.Part part = r.file("image[0]");
        return part == null ? null : part.bytes;
    }

    private String saveImage(String base, byte[] bytes) {
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = base + (png ? ".png" : ".jpg");
        store.qna.putImage(name, new Qna.Image(bytes, png ? "image/png" : "image/jpeg"));
        return name;
    }

    private static String withImage(String html, String imageName) {
        return imageName == null ? html : html + "<br/><img src=\"" + IMAGE_HOST + IMAGE_PATH + imageName + "\" />";
    }

    private static String digest(byte[] bytes) {
        try {
            return User.hex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON

    /**
     * A question as the feeds and the thread send it, its active answers, if any, under "Answer"
     * (most liked first); the users it names are added to userIds.
     */
    private JsonObject questionJson(Qna.Question q, Set<Long> userIds) {
        userIds.add(q.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(q.id));
        o.addProperty("html", q.html);
        o.addProperty("userId", String.valueOf(q.userId));
        o.addProperty("url", QUESTION_URL + q.id);
        o.addProperty("isQuestion", "1");
        o.addProperty("curriculumId", String.valueOf(q.curriculumId));
        o.addProperty("gradeId", String.valueOf(q.gradeId));
        o.addProperty("subjectId", String.valueOf(q.subjectId));
        o.addProperty("textbookId", String.valueOf(q.textbookId));
        o.addProperty("chapterId", String.valueOf(q.chapterId));
        JsonObject subject = store.seed.subject(q.subjectId);
        o.addProperty("subjectName", subject == null ? "" : Json.s(subject, "name"));
        JsonObject chapter = store.seed.chapter(q.chapterId);
        o.addProperty("chapterName", chapter == null ? "" : Json.s(chapter, "name"));
        o.addProperty("lastAsked", Store.dateTime(q.postedAt));
        List<Qna.Answer> answers = q.activeAnswers();
        o.addProperty("noOfComments", String.valueOf(answers.size()));
        addExpertFields(o);
        o.addProperty("isActive", q.active ? "1" : "0");
        o.addProperty("isPaidQ", q.paid ? "1" : "0");
        addVotes(o, q);
        answers.sort((a, b) -> Integer.compare(b.likedBy.size(), a.likedBy.size()));
        JsonObject answerList = new JsonObject();
        for (int i = 0; i < answers.size(); i++) {
            Qna.Answer a = answers.get(i);
            userIds.add(a.userId);
            JsonObject aj = new JsonObject();
            aj.addProperty("id", String.valueOf(a.id));
            aj.addProperty("userId", String.valueOf(a.userId));
            aj.addProperty("html", a.html);
            aj.addProperty("lastAsked", Store.dateTime(a.postedAt));
            addExpertFields(aj);
            addVotes(aj, a);
            aj.add("unLikedBy", idMap(a.unLikedBy));
            answerList.add(String.valueOf(i), aj);
        }
        if (answerList.size() > 0) {
            // Only with answers: the feed parser takes the first key of any "Answer" object.
            o.add("Answer", answerList);
        }
        return o;
    }

    private static void addExpertFields(JsonObject o) {
        o.addProperty("isExpert", "0");
        o.addProperty("hasExpertUp", "0");
        o.addProperty("expertSeal", "0");
    }

    /**
     * noOfUp (likes), likedBy, and noOfInappAttempt: the ids of the users who flagged it, each
     * after a comma, the form the app reads.
     */
    private static void addVotes(JsonObject o, Qna.Post post) {
        o.addProperty("noOfUp", String.valueOf(post.likedBy.size()));
        StringBuilder flaggers = new StringBuilder();
        for (Long id : post.flaggedBy) {
            flaggers.append(',').append(id);
        }
        o.addProperty("noOfInappAttempt", flaggers.toString());
        o.add("likedBy", idMap(post.likedBy));
    }

    private static JsonObject idMap(Set<Long> ids) {
        JsonObject o = new JsonObject();
        int i = 0;
        for (Long id : ids) {
            o.addProperty(String.valueOf(i++), String.valueOf(id));
        }
        return o;
    }

    private JsonObject users(Set<Long> ids) {
        JsonObject out = new JsonObject();
        for (Long id : ids) {
            User u = store.user(id);
            if (u == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(u.id));
            o.addProperty("userFullName", u.text("name"));
            if (!u.text("picture").isEmpty()) {
                o.addProperty("userImageUrl", u.text("picture"));
            }
            JsonObject school = store.seed.school(u.number("school_id"));
            o.addProperty("SchoolName", school != null ? Json.s(school, "name") : u.text("school_name"));
            o.addProperty("curriculumId", u.text("curriculum_id"));
            o.addProperty("gradeId", u.text("grade_id"));
            o.addProperty("userType", u.number("user_type"));
            out.add(String.valueOf(u.id), o);
        }
        return out;
    }

    // ---- helpers

    /**
     * A field of the form, else of the query (the feeds come both ways).
     */
    private static String param(Request r, String name) {
        String value = r.form(name);
        return value != null ? value : r.query(name);
    }

    private static boolean is(Request r, String flag) {
        return "1".equals(param(r, flag));
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
