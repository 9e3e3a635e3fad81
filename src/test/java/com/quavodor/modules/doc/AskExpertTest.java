/*
 * Runs two end-to-end cases of asking an expert. The first types a question, picks Anatomy and its
 * first chapter on the filter screen and feeds the filter's result back to the ask screen. It then
 * has the expert accept through DocDriver and exchanges a chat message each way. The second grants
 * storage and camera, registers a camera app, walks the camera and image-edit steps with a PNG
 * written to disk and submits with no typed text. It then reads the stored question back through
 * DocManager. Robolectric only records started activities, so each next screen is built from its
 * intent and returns its result via receiveResult.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.android_vision.Ocr.OCrCustomCameraActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.activities.DoubtsFilterActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Ask an expert. The doubts tab (DashboardActivity.setDoubtsFragment, as the bottom
 * navigation will call it) -> ask screen -> subject/chapter -> waiting for an expert -> chat.
 */
@RunWith(AppTestRunner.class)
public class AskExpertTest {

    @Test
    public void questionGoesToAnExpertWhoChatsWithTheUser() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                DocDriver.signInWithDoubtsOnChat()).setup().get();
        // The doubts tab is set up directly, and the main looper is idled, so the tab and its fab
        // exist before the click.
        dashboard.setDoubtsFragment();
        ShadowLooper.idleMainLooper();
        AppDriver.click(dashboard, R.id.fab);
        DoubtQuestionScreen ask = AppDriver.next(dashboard, DoubtQuestionScreen.class);

        // System.nanoTime makes the text unique, so the later chat lookup matches this run's
        // message and not one from an earlier run.
        String question = "Which nerve supplies the deltoid " + System.nanoTime() + "?";
        AppDriver.type(ask, R.id.et_add_answer, question);
        AppDriver.click(ask, R.id.tv_submit);
        Intent filterIntent = AppDriver.nextIntent(ask, DoubtsFilterActivity.class);
        DoubtsFilterActivity filter = Robolectric.buildActivity(DoubtsFilterActivity.class, filterIntent).setup().get();
        Activity result = chooseAnatomyFirstChapter(filter);
        // Passing the same intent the ask screen started lets its result arrive as
        // onActivityResult would deliver it.
        Shadows.shadowOf(ask).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(result).getResultIntent());

        ConnectingToExpertActivity connecting = AppDriver.next(ask, ConnectingToExpertActivity.class);
        // The question id is read as an int extra, with 0 when it is absent, and turned into a
        // string for DocDriver's expert URLs.
        String questionId = "" + connecting.getIntent().getIntExtra("questionId", 0);
        // The expert's acceptance is what the next line waits on, the connecting screen moving on
        // to the chat.
        DocDriver.expertAccepts(questionId);
        ExpertChatActivity chat = AppDriver.next(connecting, ExpertChatActivity.class);

        AppDriver.type(chat, R.id.etMessage, "It is the axillary nerve, right?");
        AppDriver.click(chat, R.id.btnSend);
        // The message is read on the chat service as the expert sees it, which proves it left the
        // app.
        AppDriver.waitUntil("the expert sees the message",
                () -> DocDriver.chatAsExpertSees(questionId).contains("It is the axillary nerve, right?"));
        DocDriver.expertSays(questionId, "Yes: C5 and C6 through the axillary nerve.");
        AppDriver.waitUntil("the reply shown", () -> DocDriver.showsText(chat, "C5 and C6 through the axillary nerve"));
        // The user's own message must still be shown after the expert's reply arrives.
        assertTrue(DocDriver.showsText(chat, "It is the axillary nerve, right?"));
    }

    @Test
    public void photoOnlyQuestionIsSentWithTheImageAndAConfiguredText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so neither the ask screen nor the camera screen
        // stops to ask for them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolve info for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app, so the capture intent has a handler.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        DashboardActivity dashboard = DocDriver.openDoubtsTab(DocDriver.signInWithDoubtsOnChat());
        // The default question texts arrive with the config, so one is awaited before asking a
        // photo-only question.
        AppDriver.waitUntil("the config's texts", () -> SharedPrefUtils.getDefaultQuestionText().contains("Please solve this question"));
        AppDriver.click(dashboard, R.id.fab);
        DoubtQuestionScreen ask = AppDriver.next(dashboard, DoubtQuestionScreen.class);

        // The ask screen opens the camera step at once; the camera app writes the photo where it is told.
        Intent cameraIntent = AppDriver.nextIntent(ask, OCrCustomCameraActivity.class);
        OCrCustomCameraActivity camera = Robolectric.buildActivity(OCrCustomCameraActivity.class, cameraIntent).setup().get();
        AppDriver.click(camera, R.id.btnTakePhoto);
        Intent capture = Shadows.shadowOf(camera).getNextStartedActivity();
        // The 40x30 PNG is written before the capture result is delivered, so the file is already
        // in place when the camera screen handles that result.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "image_edit.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera screen must handle the capture result first, since only then does it set the
        // result intent passed to the ask screen on the next line.
        Shadows.shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Shadows.shadowOf(ask).receiveResult(cameraIntent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
        Intent editIntent = AppDriver.nextIntent(ask, ImageEditActivitty.class);
        ImageEditActivitty edit = Robolectric.buildActivity(ImageEditActivitty.class, editIntent).setup().get();
        // The done button finishes the edit screen, and its result is then handed to the ask
        // screen like the earlier steps.
        AppDriver.click(edit, R.id.ivDone);
        Shadows.shadowOf(ask).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());

        // No text was typed, so the submitted question carries only the edited image and a default
        // text.
        AppDriver.click(ask, R.id.tv_submit);
        Intent filterIntent = AppDriver.nextIntent(ask, DoubtsFilterActivity.class);
        Activity result = chooseAnatomyFirstChapter(Robolectric.buildActivity(DoubtsFilterActivity.class, filterIntent).setup().get());
        Shadows.shadowOf(ask).receiveResult(filterIntent, Activity.RESULT_OK, Shadows.shadowOf(result).getResultIntent());
        AppDriver.next(ask, ConnectingToExpertActivity.class);

        // The user's chat question list is fetched through DocManager, and its first entry is
        // taken as the question just asked.
        AskandAnswerInitData mine = (AskandAnswerInitData) AppDriver.call(listener -> new DocManager(new DocParser(), listener)
                .getChatQuestionList("req_tag_get_chat_questionlist", 0, 10, 1, 0));
        String html = mine.getQuestionList().get(0).getQuestion().getHtml();
        // Any of the three default phrasings is accepted, followed by a line break and an image
        // tag with an https source. The html itself is the failure message.
        assertTrue(html, html.matches("(Please solve|Please explain|Please help me with) this question<br/><img src=\"https://.+\">"));
    }

    /** Picks Anatomy and its first chapter and connects; returns the finished filter screen. */
    static Activity chooseAnatomyFirstChapter(DoubtsFilterActivity filter) {
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        // More than one entry is required so that position 1, the subject picked next, exists.
        AppDriver.waitUntil("subjects", () -> subjects.getCount() > 1);
        subjects.setSelection(1);
        // Idling the looper lets the subject selection load the chapters before the chapter
        // spinner is read.
        ShadowLooper.idleMainLooper();
        Spinner chapters = filter.findViewById(R.id.spinnerChapter);
        // Row 1 is the textbook's header, row 2 its first chapter.
        AppDriver.waitUntil("chapters", () -> chapters.getCount() > 2);
        chapters.setSelection(2);
        ShadowLooper.idleMainLooper();
        AppDriver.click(filter, R.id.bt_connect);
        // The filter must be finishing with RESULT_OK, because its result intent is what callers
        // pass back through receiveResult.
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        return filter;
    }
}
