package com.quavodor.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ask & Answer state (api-surface.md 4.8): questions and answers as users post them, their likes,
 * unlikes and flags, and the uploaded images. In memory, fresh at each start; callers hold the
 * store's lock.
 */
final class Qna {

    /**
     * Something users like and flag: a question or an answer.
     */
    abstract static class Post {
        final long id;
        final long userId;
        final String html;
        final long postedAt;
        /**
         * Name of the uploaded image under /mn_ask_answer/images, or null.
         */
        final String image;
        final Set<Long> likedBy = new LinkedHashSet<>();
        final Set<Long> unLikedBy = new LinkedHashSet<>();
        final Set<Long> flaggedBy = new LinkedHashSet<>();
        boolean active = true;

        Post(long id, long userId, String html, long postedAt, String image) {
            this.id = id;
            this.userId = userId;
            this.html = html;
            this.postedAt = postedAt;
            this.image = image;
        }
    }

    static final class Question extends Post {
        final int curriculumId;
        final int gradeId;
        final int subjectId;
        final int textbookId;
        final int chapterId;
        final boolean paid;
        /**
         * SHA-256 of the uploaded image, to find the question again by the same picture.
         */
        final String imageDigest;
        final List<Answer> answers = new ArrayList<>();

        Question(long id, long userId, String html, long postedAt, String image, String imageDigest,
                 int curriculumId, int gradeId, int subjectId, int textbookId, int chapterId, boolean paid) {
            super(id, userId, html, postedAt, image);
            this.imageDigest = imageDigest;
            this.curriculumId = curriculumId;
            this.gradeId = gradeId;
            this.subjectId = subjectId;
            this.textbookId = textbookId;
            this.chapterId = chapterId;
            this.paid = paid;
        }

        /**
         * When the first answer came, or 0 while unanswered: the question is closed from then on.
         */
        long closedAt() {
            return answers.isEmpty() ? 0 : answers.get(0).postedAt;
        }

        List<Answer> activeAnswers() {
            List<Answer> out = new ArrayList<>();
            for (Answer a : answers) {
                if (a.active) {
                    out.add(a);
                }
            }
            return out;
        }

        boolean answeredBy(long userId) {
            for (Answer a : activeAnswers()) {
                if (a.userId == userId) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class Answer extends Post {
        final long questionId;

        Answer(long id, long questionId, long userId, String html, long postedAt, String image) {
            super(id, userId, html, postedAt, image);
            this.questionId = questionId;
        }
    }

    static final class Image {
        final byte[] bytes;
        final String contentType;

        Image(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<Long, Question> questions = new LinkedHashMap<>();
    private final Map<Long, Answer> answers = new LinkedHashMap<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    private long nextQuestionId = 5001;
    private long nextAnswerId = 9001;

    Question addQuestion(long userId, String html, long now, String image, String imageDigest, int curriculumId,
                         int gradeId, int subjectId, int textbookId, int chapterId, boolean paid) {
        Question q = new Question(nextQuestionId++, userId, html, now, image, imageDigest, curriculumId, gradeId,
                subjectId, textbookId, chapterId, paid);
        questions.put(q.id, q);
        return q;
    }

    Answer addAnswer(Question q, long userId, String html, long now, String image) {
        Answer a = new Answer(nextAnswerId++, q.id, userId, html, now, image);
        answers.put(a.id, a);
        q.answers.add(a);
        return a;
    }

    long nextQuestionId() {
        return nextQuestionId;
    }

    long nextAnswerId() {
        return nextAnswerId;
    }

    Question question(long id) {
        return questions.get(id);
    }

    Answer answer(long id) {
        return answers.get(id);
    }

    Collection<Question> questions() {
        return questions.values();
    }

    /**
     * Questions the user asked from the server-local midnight of `now` on.
     */
    int askedToday(long userId, long now) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int count = 0;
        for (Question q : questions.values()) {
            if (q.userId == userId && q.postedAt >= midnight.getTimeInMillis()) {
                count++;
            }
        }
        return count;
    }

    void putImage(String name, Image image) {
        images.put(name, image);
    }

    Image image(String name) {
        return images.get(name);
    }
}
