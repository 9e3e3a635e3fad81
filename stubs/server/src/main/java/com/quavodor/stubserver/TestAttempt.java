package com.quavodor.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user's attempt at a test (the app's "test user"): its clock and position while in progress,
 * the answer saved for each question, and the result worked out when it is finished.
 */
final class TestAttempt {

    static final int IN_PROGRESS = 1;
    static final int COMPLETED = 2;

    final long id;
    final long userId;
    final int testStcMapId;
    final int expirationId;
    /**
     * 1 for the user's first attempt at this test, 2 for the second, ...
     */
    final int attemptNo;
    final long startedAt;
    int status = IN_PROGRESS;
    long modifiedAt;
    /**
     * Seconds left on the test clock, as the app last reported it.
     */
    int timeLeft;
    /**
     * Flow number of the question the user is on.
     */
    int currentQuestion = 1;
    /**
     * Seconds spent on the current question since its answer was last saved.
     */
    int currentQuestionTimeTaken;
    /**
     * Saved answers by question id, in the order first saved.
     */
    final Map<Integer, Response> responses = new LinkedHashMap<>();

    // The result, set when the attempt is finished.
    float marks;
    int correct;
    int incorrect;
    int skipped;
    int correctTime;
    int incorrectTime;
    int skippedTime;

    static final class Response {
        final long id;
        final int questionId;
        String answer = "";
        int timeTaken;
        boolean skipped;
        boolean review;
        long modifiedAt;
        /**
         * Null until the attempt is finished and graded.
         */
        Boolean correct;
        float marksObtained;
        float negativeMarks;

        Response(long id, int questionId) {
            this.id = id;
            this.questionId = questionId;
        }
    }

    TestAttempt(long id, long userId, int testStcMapId, int expirationId, int attemptNo, int timeLeft, long now) {
        this.id = id;
        this.userId = userId;
        this.testStcMapId = testStcMapId;
        this.expirationId = expirationId;
        this.attemptNo = attemptNo;
        this.timeLeft = timeLeft;
        this.startedAt = now;
        this.modifiedAt = now;
    }
}
