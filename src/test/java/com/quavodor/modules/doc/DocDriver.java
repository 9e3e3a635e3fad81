package com.quavodor.modules.doc;

import static com.quavodor.AppDriver.encode;
import static com.quavodor.AppDriver.post;
import static com.quavodor.AppDriver.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The doubts-on-chat tests' side of the stand-in server: what the back office (a paid order) and an
 * expert (accept, chat, end) do, by plain HTTP as those parties would; and finding text on screen.
 */
final class DocDriver {

    static final long EXPERT_ID = 900001;
    static final String EXPERT_CHAT_ID = EXPERT_ID + "@expert-chat.example";
    /** Anatomy, its first textbook's first chapter: the subject the seeded expert takes. */
    static final int SUBJECT_ID = 301;
    static final int CHAPTER_ID = 601;
    private static final String EXPERT_API = "https://srv1.studyportal.example/expertapi/v1";

    private DocDriver() {
    }

    /**
     * A signed-in user who bought doubts on chat for Anatomy (a paid order the test records), with
     * the app's post-login sync run again so the app has the access; returns the dashboard intent.
     */
    static Intent signInWithDoubtsOnChat() {
        AppDriver.signIn();
        return AppDriver.paidOrder("productName", "Doubts on chat", "days", "30", "access",
                "[{\"curriculum_id\":45,\"course_id\":501,\"subject_id\":" + SUBJECT_ID + ",\"is_live\":0,\"is_doubt_on_chat\":1}]");
    }

    /** A question to the experts on Anatomy's first chapter, asked through the app's DocManager; its id. */
    static String askViaApp(String question) {
        AddAsnwerData answer = (AddAsnwerData) AppDriver.call(listener -> new DocManager(new DocParser(), listener)
                .askQuestionToExpert("ANA_ASK_QUESTION", question, null, 45, 21, SUBJECT_ID, 0, CHAPTER_ID, "forceAsk"));
        assertTrue(answer.getMessage(), answer.isStatus());
        return "" + answer.getQuestionId();
    }

    static void expertAccepts(String questionId) {
        assertOk(post(EXPERT_API + "/question/" + questionId + "/_accept", "expertId", "" + EXPERT_ID));
    }

    static void expertSays(String questionId, String text) {
        assertOk(post(EXPERT_API + "/question/" + questionId + "/_putAnswer", "userId", "" + EXPERT_ID,
                "questionId", questionId, "html", text, "chatAnswer", "1", "isUserExpert", "1"));
    }

    /** The expert sends a picture (multipart, part "image"), as the expert's chat would. */
    static void expertSendsPicture(String questionId, String fileName, byte[] png) {
        String boundary = "----expert" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"userId", "" + EXPERT_ID, "questionId", questionId, "html", "", "chatAnswer", "1", "isUserExpert", "1"};
        for (int i = 0; i < fields.length; i += 2) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
        }
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/png\r\n\r\n");
        body.write(png, 0, png.length);
        write(body, "\r\n--" + boundary + "--\r\n");
        assertOk(request(EXPERT_API + "/question/" + questionId + "/_putAnswer", body.toByteArray(),
                "multipart/form-data; boundary=" + boundary));
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    static void expertEndsChat(String questionId) {
        assertOk(post(EXPERT_API + "/end_chat", "userId", "" + EXPERT_ID, "questionId", questionId,
                "isExpert", "1"));
    }

    /** The texts of the chat group's messages, as the expert's chat reads them. */
    static String chatAsExpertSees(String questionId) {
        return request("https://srv1.chat-service.example/chatapi/v1/channels/" + questionId
                + "/messages?userId=" + encode(EXPERT_CHAT_ID), null, null);
    }

    /** True when a shown TextView of the activity contains the text. */
    static boolean showsText(Activity activity, String text) {
        return containsText(activity.getWindow().getDecorView(), text);
    }

    static boolean containsText(View view, String text) {
        return AppDriver.shownText(view, text) != null;
    }

    private static void assertOk(String answer) {
        try {
            assertEquals(answer, 1, new JSONObject(answer).getInt("status"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    static DashboardActivity openDoubtsTab(Intent home) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        dashboard.setDoubtsFragment();
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /** Waits for the question in the lists and taps it. */
    static void clickQuestion(Activity activity, String question) {
        View[] item = new View[1];
        AppDriver.waitUntil("the question listed", () -> (item[0] = findItem(activity.getWindow().getDecorView(), question)) != null);
        item[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findItem(View view, String question) {
        if (view.getId() == R.id.ll_question_container && view.isShown() && containsText(view, question)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), question);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
