package com.quavodor.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A question a user asked (E85). An expert question (sourceKey connectExpert) waits for an expert;
 * the expert who accepts it chats with the asker in the chat group whose id is the question id,
 * until one of them ends the chat or its time is up. The closed chat is kept as the expert's answer
 * (answerId), which the asker may rate. A question moved to the normal questions (E99), or asked
 * without an expert, is a plain question.
 */
final class Doubt {

    enum State {
        WAITING, CHATTING, CLOSED, NORMAL
    }

    /**
     * One chat message; the sender is the asker (app user id) or the expert (expert id).
     */
    static final class Message {
        final String key;
        final long senderId;
        final boolean fromExpert;
        final String text;
        final Store.StoredFile file;
        final long created;

        Message(String key, long senderId, boolean fromExpert, String text, Store.StoredFile file, long created) {
            this.key = key;
            this.senderId = senderId;
            this.fromExpert = fromExpert;
            this.text = text;
            this.file = file;
            this.created = created;
        }
    }

    final long id;
    final long userId;
    final String html;
    final int curriculumId;
    final int gradeId;
    final int subjectId;
    final int textbookId;
    final int chapterId;
    final long created;
    State state;
    /**
     * When experts were last asked to take it (posted or retried).
     */
    long askedAt;
    long expertId;
    long chatEnd;
    long answerId;
    String ratingReasonId;
    int ratingStars;
    String ratingComment;
    final List<Message> messages = new ArrayList<>();

    Doubt(long id, long userId, String html, int curriculumId, int gradeId, int subjectId, int textbookId,
          int chapterId, long created, State state) {
        this.id = id;
        this.userId = userId;
        this.html = html;
        this.curriculumId = curriculumId;
        this.gradeId = gradeId;
        this.subjectId = subjectId;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
        this.created = created;
        this.state = state;
        this.askedAt = created;
    }

    boolean isExpertQuestion() {
        return state != State.NORMAL;
    }
}
