package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Doubts on chat (api-surface.md 4.9) and the asking of questions (E85, E81). A question to an expert
 * needs a running order that unlocks doubts on chat for its subject, or a free chat question left
 * (config doc_free_chat_questions). It waits until a seeded expert of its subject accepts it
 * (_accept, the expert's call); the asker and the expert then chat for doc_chat_minutes: messages
 * (E101) go into the chat group of the question, which the chat service (ChatHandler) serves. When
 * one of them ends the chat (E102) or its time is up, the chat is kept as the expert's answer (E100)
 * and can be rated (E103) with a reason of the star-rating list (E104). Envelope A unless noted.
 */
final class DocHandler {

    private final Store store;

    DocHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/askanswerapi/v2/chatallowed", this::chatAllowed);
        router.get("/expertapi/v1/mnexpertconfig", this::config);
        router.post("/expertapi/v1/getsubjecttextbookchapters", this::subjects);
        router.post("/expertapi/v1/getquestionlist", this::questionList);
        router.post("/expertapi/v1/question/{qid}/_assigned_expert", this::assignedExpert);
        router.post("/expertapi/v1/question/{qid}/_accept", this::accept);
        router.post("/expertapi/v1/retryquestion", this::retry);
        router.post("/expertapi/v1/movechattonormalquestion", this::moveToNormal);
        router.post("/expertapi/v1/question/{qid}/_putAnswer", this::putChat);
        router.post("/expertapi/v1/end_chat", this::endChat);
        router.get("/expertapi/v1/question/{qid}/_answers?expertSeal=1", this::answers);
        router.get("/expertapi/v1/question/{qid}/_answers?expertSeal=0", this::timeLeft);
        router.post("/expertapi/v1/getstarratinglist", this::ratingOptions);
        router.post("/askanswerapi/v1/putanswerrating", this::putRating);
        router.post("/expertapi/v1/eventtracking", this::trackEvent);
    }

    // ---- E85: ask a question; bare {"Message","questionId"} or {"error": "<text>"}

    /**
     * A question to the experts (sourceKey connectExpert), handed on by AnaHandler, which serves the
     * path for every question.
     */
    Reply putQuestion(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.form("userId"))) {
            return askError("You can only ask questions as yourself");
        }
        String html = r.form("html") == null ? "" : r.form("html").trim();
        Request.Part image = r.file("image[0]");
        if (html.length() < 2 && image == null) {
            return askError("Your question should contain at least 2 characters");
        }
        int subjectId = number(r.form("subjectId"));
        boolean toExpert = "connectExpert".equals(r.form("sourceKey"));
        if (toExpert && subjectId <= 0) {
            return askError("Please select a subject");
        }
        if (toExpert && !store.hasDoubtsOnChat(user.id, subjectId, now) && freeChatQuestionsLeft(user) <= 0) {
            return askError("Doubts on chat is a paid feature: buy a plan to ask our experts");
        }
        if (image != null) {
            Store.StoredFile file = store.storeFile(image.fileName, image.contentType, image.bytes);
            html = html + "<br/><img src=\"" + ChatHandler.FILES_URL + file.key + "\">";
        }
        Doubt doubt = store.addDoubt(user.id, html, number(r.form("curriculumId")), number(r.form("gradeId")),
                subjectId, number(r.form("textbookId")), number(r.form("chapterId")), toExpert, now);
        Log.event("Question " + doubt.id + " by user " + user.id + (toExpert ? " to experts" : ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", toExpert ? "Your question has been sent to our experts"
                : "Your question has been posted");
        answer.addProperty("questionId", doubt.id);
        return Reply.ok(answer);
    }

    private static Reply askError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return Reply.ok(o);
    }

    // ---- E94: is a free chat question left?

    private Reply chatAllowed(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.form("userId"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only check your own questions"));
        }
        int left = freeChatQuestionsLeft(user);
        JsonObject data = new JsonObject();
        data.addProperty("allowed", left > 0 ? "1" : "0");
        data.addProperty("questionCount", String.valueOf(left));
        return Reply.ok(Json.okA(data));
    }

    private int freeChatQuestionsLeft(User user) {
        return Math.max(0, store.seed.configInt("doc_free_chat_questions") - store.expertQuestionCount(user.id));
    }

    // ---- E95: wait time (minutes) and the texts of questions sent as a picture only

    private Reply config(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("CHAT_WAIT_TIME", store.seed.configInt("doc_chat_wait_minutes"));
        data.add("IMAGE_QUESTION_DEFAULT_TEXT", store.seed.config.getAsJsonArray("doc_image_question_texts"));
        return Reply.ok(Json.okA(data));
    }

    // ---- E96: the subjects, textbooks and chapters of a board and grade

    private Reply subjects(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int curriculumId = number(r.form("curriculumId"));
        int gradeId = number(r.form("gradeId"));
        List<Integer> courseIds = new ArrayList<>();
        for (JsonElement e : store.seed.courses) {
            JsonObject course = e.getAsJsonObject();
            if (Json.arrayHasInt(course.getAsJsonArray("boards"), curriculumId)
                    && Json.arrayHasInt(course.getAsJsonArray("grades"), gradeId)) {
                courseIds.add(Json.i(course, "id"));
            }
        }
        JsonObject data = new JsonObject();
        for (JsonElement e : store.seed.textbooks) {
            JsonObject textbook = e.getAsJsonObject();
            boolean inCourse = false;
            for (int courseId : courseIds) {
                inCourse |= Json.arrayHasInt(textbook.getAsJsonArray("courses"), courseId);
            }
            JsonObject subject = store.seed.subject(Json.i(textbook, "subject_id"));
            if (!inCourse || subject == null) {
                continue;
            }
            String subjectKey = String.valueOf(Json.i(subject, "id"));
            if (!data.has(subjectKey)) {
                JsonObject textbooks = new JsonObject();
                textbooks.addProperty("subjectName", Json.s(subject, "name"));
                textbooks.addProperty("subjectId", Json.i(subject, "id"));
                JsonObject entry = new JsonObject();
                entry.add("textbooks", textbooks);
                data.add(subjectKey, entry);
            }
            JsonObject chapters = new JsonObject();
            for (JsonObject chapter : store.seed.chaptersOfTextbook(Json.i(textbook, "textbook_id"))) {
                if (Json.i(chapter, "isActive") == 1) {
                    JsonObject c = new JsonObject();
                    c.addProperty("chapterId", Json.i(chapter, "id"));
                    c.addProperty("chapterName", Json.s(chapter, "name"));
                    chapters.add(String.valueOf(Json.i(chapter, "id")), c);
                }
            }
            JsonObject tb = new JsonObject();
            tb.addProperty("hideInFeature", 0);
            tb.addProperty("textbookName", Json.s(textbook, "name"));
            tb.addProperty("textbookId", Json.i(textbook, "textbook_id"));
            tb.add("chapters", chapters);
            data.getAsJsonObject(subjectKey).getAsJsonObject("textbooks").add(String.valueOf(Json.i(textbook, "textbook_id")), tb);
        }
        return Reply.ok(Json.okA(data));
    }

    // ---- E93: the user's questions to experts, open (answerableQuestionList=1) or closed (expertQuestionList=1)

    private Reply questionList(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.form("userId"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only list your own questions"));
        }
        boolean open = "1".equals(r.form("answerableQuestionList"));
        boolean closed = "1".equals(r.form("expertQuestionList"));
        List<Doubt> mine = new ArrayList<>();
        for (Doubt doubt : store.doubts(now)) {
            if (doubt.userId != user.id || !doubt.isExpertQuestion()) {
                continue;
            }
            boolean isClosed = doubt.state == Doubt.State.CLOSED;
            if ((open && !isClosed) || (closed && isClosed)) {
                mine.add(doubt);
            }
        }
        return Reply.ok(Json.okA(questionListBody(page(mine, number(r.form("offset")), number(r.form("limit"))),
                mine.size())));
    }

    // ---- E97: the expert who accepted the question, if any

    private Reply assignedExpert(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = ownDoubt(user, r.pathVar("qid"), now);
        if (doubt == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such question of yours"));
        }
        if (doubt.state != Doubt.State.CHATTING && doubt.state != Doubt.State.CLOSED) {
            return Reply.ok(Json.errorA(Json.FAILED, "No expert has accepted this question yet"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("e_user_id", String.valueOf(doubt.expertId));
        data.addProperty("e_group_id", String.valueOf(doubt.id));
        data.addProperty("e_chat_time", String.valueOf(doubt.chatEnd / 1000));
        return Reply.ok(Json.okA(data));
    }

    // ---- the expert's side: accept a waiting question of one of the expert's subjects

    private Reply accept(Request r) {
        long now = System.currentTimeMillis();
        JsonObject expert = store.seed.expert(longNumber(r.form("expertId")));
        Doubt doubt = store.doubt(longNumber(r.pathVar("qid")), now);
        if (expert == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such expert"));
        }
        if (doubt == null || doubt.state != Doubt.State.WAITING) {
            return Reply.ok(Json.errorA(Json.FAILED, "This question is not waiting for an expert"));
        }
        if (!Json.arrayHasInt(expert.getAsJsonArray("subjects"), doubt.subjectId)) {
            return Reply.ok(Json.errorA(Json.FAILED, "This question is not of your subjects"));
        }
        doubt.state = Doubt.State.CHATTING;
        doubt.expertId = expert.get("id").getAsLong();
        doubt.chatEnd = now + store.seed.configInt("doc_chat_minutes") * 60_000L;
        Log.event("Expert " + doubt.expertId + " accepted question " + doubt.id);
        JsonObject data = new JsonObject();
        data.addProperty("e_group_id", String.valueOf(doubt.id));
        data.addProperty("e_chat_time", String.valueOf(doubt.chatEnd / 1000));
        return Reply.ok(Json.okA(data));
    }

    // ---- E98: ask the experts again

    private Reply retry(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = ownDoubt(user, r.form("questionId"), now);
        if (doubt == null || (doubt.state != Doubt.State.WAITING && doubt.state != Doubt.State.CHATTING)) {
            return Reply.ok(Json.errorA(Json.FAILED, "This question is not waiting for an expert"));
        }
        if (doubt.state == Doubt.State.WAITING) {
            doubt.askedAt = now;
        }
        JsonObject data = new JsonObject();
        data.addProperty("questionId", doubt.id);
        return Reply.ok(Json.okA(data));
    }

    // ---- E99: a question no expert took becomes a normal question

    private Reply moveToNormal(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = ownDoubt(user, r.form("questionId"), now);
        if (doubt == null || doubt.state != Doubt.State.WAITING) {
            return Reply.ok(Json.errorA(Json.FAILED, "Only a question no expert has accepted can be posted"));
        }
        doubt.state = Doubt.State.NORMAL;
        JsonObject data = new JsonObject();
        data.addProperty("questionId", doubt.id);
        return Reply.ok(Json.okA(data));
    }

    // ---- E101: a chat message of the asker (session) or of the accepted expert (isUserExpert=1)

    private Reply putChat(Request r) {
        long now = System.currentTimeMillis();
        Doubt doubt = store.doubt(longNumber(r.pathVar("qid")), now);
        boolean fromExpert = "1".equals(r.form("isUserExpert"));
        long senderId;
        if (fromExpert) {
            senderId = longNumber(r.form("userId"));
            if (doubt == null || doubt.expertId != senderId) {
                return Reply.ok(Json.errorA(Json.FAILED, "You are not the expert of this chat"));
            }
        } else {
            User user = store.sessionUser(r);
            if (user == null) {
                return Reply.ok(Json.sessionExpiredA());
            }
            if (doubt == null || doubt.userId != user.id) {
                return Reply.ok(Json.errorA(Json.FAILED, "No such question of yours"));
            }
            senderId = user.id;
        }
        if (doubt.state != Doubt.State.CHATTING) {
            return Reply.ok(Json.errorA(Json.FAILED, "This chat has ended"));
        }
        String text = r.form("html") == null ? "" : r.form("html").trim();
        Request.Part image = r.file("image");
        if (text.isEmpty() && image == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Empty message"));
        }
        Store.StoredFile file = image == null ? null : store.storeFile(image.fileName, image.contentType, image.bytes);
        Doubt.Message message = new Doubt.Message(Store.randomHex(8), senderId, fromExpert, text, file, now);
        doubt.messages.add(message);
        JsonObject data = new JsonObject();
        data.addProperty("questionId", doubt.id);
        data.addProperty("messageKey", message.key);
        return Reply.ok(Json.okA(data));
    }

    // ---- E102: the asker (session) or the expert (isExpert=1) ends the chat

    private Reply endChat(Request r) {
        long now = System.currentTimeMillis();
        Doubt doubt = store.doubt(longNumber(r.form("questionId")), now);
        if ("1".equals(r.form("isExpert"))) {
            if (doubt == null || doubt.expertId != longNumber(r.form("userId"))) {
                return Reply.ok(Json.errorA(Json.FAILED, "You are not the expert of this chat"));
            }
        } else {
            User user = store.sessionUser(r);
            if (user == null) {
                return Reply.ok(Json.sessionExpiredA());
            }
            if (doubt == null || doubt.userId != user.id) {
                return Reply.ok(Json.errorA(Json.FAILED, "No such question of yours"));
            }
        }
        if (doubt.state == Doubt.State.CHATTING) {
            store.closeChat(doubt);
            Log.event("Chat of question " + doubt.id + " ended");
        } else if (doubt.state != Doubt.State.CLOSED) {
            return Reply.ok(Json.errorA(Json.FAILED, "This question has no chat"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("questionId", doubt.id);
        data.addProperty("answerId", doubt.answerId);
        return Reply.ok(Json.okA(data));
    }

    // ---- E100 (expertSeal=1): the question and the closed chat as the expert's answer

    private Reply answers(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = ownDoubt(user, r.pathVar("qid"), now);
        if (doubt == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such question of yours"));
        }
        JsonObject question = new JsonObject();
        question.addProperty("id", String.valueOf(doubt.id));
        question.addProperty("html", doubt.html);
        question.addProperty("expertSeal", doubt.state == Doubt.State.CLOSED ? "1" : "0");
        question.addProperty("userId", doubt.userId);
        question.addProperty("created", Store.dateTime(doubt.created));
        JsonObject answers = new JsonObject();
        if (doubt.state == Doubt.State.CLOSED) {
            JsonArray transcript = new JsonArray();
            int flow = 0;
            for (Doubt.Message message : doubt.messages) {
                JsonObject m = new JsonObject();
                m.addProperty("userId", message.senderId);
                m.addProperty("created", Store.dateTime(message.created));
                m.addProperty("html", message.file == null ? message.text
                        : message.text + "<img src=\"" + ChatHandler.FILES_URL + message.file.key + "\">");
                m.addProperty("flow", ++flow);
                transcript.add(m);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", String.valueOf(doubt.answerId));
            answer.addProperty("html", Json.GSON.toJson(transcript));
            answer.addProperty("expertSeal", "1");
            answers.add(String.valueOf(doubt.answerId), answer);
        }
        JsonObject data = new JsonObject();
        data.addProperty("expertId", doubt.expertId == 0 ? "" : String.valueOf(doubt.expertId));
        data.add("Answer", answers);
        data.add("Question", question);
        return Reply.ok(Json.okA(data));
    }

    // ---- E100 (expertSeal=0): seconds left in the chat

    private Reply timeLeft(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = ownDoubt(user, r.pathVar("qid"), now);
        if (doubt == null || (doubt.state != Doubt.State.CHATTING && doubt.state != Doubt.State.CLOSED)) {
            return Reply.ok(Json.errorA(Json.FAILED, "This question has no chat"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("timeLeft", doubt.state == Doubt.State.CLOSED ? 0 : (int) ((doubt.chatEnd - now) / 1000));
        return Reply.ok(Json.okA(data));
    }

    // ---- E104: the reasons offered per star count

    private Reply ratingOptions(Request r) {
        if (!"2".equals(r.form("ratingType"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown rating type " + r.form("ratingType")));
        }
        return Reply.ok(Json.okA(store.seed.ratingOptions));
    }

    // ---- E103: the asker rates the closed chat; "rating" is the id of the reason picked, whose list gives the stars

    private Reply putRating(Request r) {
        long now = System.currentTimeMillis();
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Doubt doubt = store.doubtByAnswer(longNumber(r.form("answerId")));
        if (doubt == null || doubt.userId != user.id) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such answer to your questions"));
        }
        String reasonId = r.form("rating");
        int stars = 0;
        for (Map.Entry<String, JsonElement> category : store.seed.ratingOptions.entrySet()) {
            for (JsonElement option : category.getValue().getAsJsonArray()) {
                if (Json.s(option.getAsJsonObject(), "id").equals(reasonId)) {
                    stars = number(category.getKey().replaceAll("\\D", ""));
                }
            }
        }
        if (stars == 0) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown rating reason " + reasonId));
        }
        doubt.ratingReasonId = reasonId;
        doubt.ratingStars = stars;
        doubt.ratingComment = r.form("comment");
        Log.event("Answer " + doubt.answerId + " rated " + stars + " stars (reason " + reasonId + ")");
        JsonObject data = new JsonObject();
        data.addProperty("answerId", doubt.answerId);
        data.addProperty("rating", stars);
        return Reply.ok(Json.okA(data));
    }

    // ---- E92: fire-and-forget events, logged

    private Reply trackEvent(Request r) {
        Log.event("Event " + r.form("eventType") + " of user " + r.form("userId") + " on question " + r.form("resourceId"));
        JsonObject data = new JsonObject();
        data.addProperty("tracked", 1);
        return Reply.ok(Json.okA(data));
    }

    // ---- helpers

    private Doubt ownDoubt(User user, String questionId, long now) {
        Doubt doubt = store.doubt(longNumber(questionId), now);
        return doubt != null && doubt.userId == user.id ? doubt : null;
    }

    private static List<Doubt> page(List<Doubt> all, int offset, int limit) {
        int from = Math.min(Math.max(0, offset), all.size());
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        return all.subList(from, to);
    }

    /**
     * {totalQuestions, questionList{"<id>": question}, allUserArr{"<id>": asker}}, in the given order.
     */
    private JsonObject questionListBody(List<Doubt> doubts, int total) {
        JsonObject list = new JsonObject();
        Map<Long, JsonObject> askers = new LinkedHashMap<>();
        for (Doubt doubt : doubts) {
            JsonObject subject = store.seed.subject(doubt.subjectId);
            JsonObject chapter = store.seed.chapter(doubt.chapterId);
            JsonObject q = new JsonObject();
            q.addProperty("id", String.valueOf(doubt.id));
            q.addProperty("html", doubt.html);
            q.addProperty("userId", String.valueOf(doubt.userId));
            q.addProperty("isQuestion", "1");
            q.addProperty("curriculumId", String.valueOf(doubt.curriculumId));
            q.addProperty("gradeId", String.valueOf(doubt.gradeId));
            q.addProperty("subjectId", String.valueOf(doubt.subjectId));
            q.addProperty("textbookId", String.valueOf(doubt.textbookId));
            q.addProperty("chapterId", String.valueOf(doubt.chapterId));
            q.addProperty("subjectName", subject == null ? "" : Json.s(subject, "name"));
            q.addProperty("chapterName", chapter == null ? "" : Json.s(chapter, "name"));
            q.addProperty("lastAsked", Store.dateTime(doubt.askedAt));
            q.addProperty("noOfComments", "0");
            q.addProperty("isExpert", "0");
            q.addProperty("hasExpertUp", "0");
            q.addProperty("expertSeal", doubt.state == Doubt.State.CLOSED ? "1" : "0");
            q.addProperty("isActive", "1");
            q.addProperty("isPaidQ", doubt.isExpertQuestion() ? "1" : "0");
            list.add(String.valueOf(doubt.id), q);
            User asker = store.user(doubt.userId);
            if (asker != null && !askers.containsKey(asker.id)) {
                JsonObject u = new JsonObject();
                u.addProperty("id", String.valueOf(asker.id));
                u.addProperty("userFullName", asker.text("name"));
                u.addProperty("userImageUrl", asker.text("picture"));
                askers.put(asker.id, u);
            }
        }
        JsonObject users = new JsonObject();
        for (Map.Entry<Long, JsonObject> e : askers.entrySet()) {
            users.add(String.valueOf(e.getKey()), e.getValue());
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalQuestions", String.valueOf(total));
        body.add("questionList", list);
        body.add("allUserArr", users);
        return body;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longNumber(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
