/*
 * Drives the question search end to end under Robolectric. One question is posted with text only
 * and another with an edited photo, and both are then looked up from the search screen. The text
 * path types the unique words, waits for a matching row and checks the question id handed to the
 * detail screen. The photo path grants the camera permission and picks the first dialog choice. It
 * then returns the camera and image-editor results by hand and waits for the photo question's text
 * to be listed.
 */
package com.quavodor.modules.ana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.quavodor.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Search questions by text and by a photo (through the image editor). */
@RunWith(AppTestRunner.class)
public class AnaSearchTest {

    @Test
    public void questionsAreFoundByTheirWordsAndByTheirPicture() throws IOException {
        Intent start = AppDriver.signIn();
        String words = AnaDriver.unique();
        // The unique suffix keeps the search from matching questions left by other runs. The
        // returned id is the value the detail screen must later receive.
        int textQuestion = AnaDriver.ask("Where does the brachial plexus arise " + words, 301, 601);
        // A photo question as AnAPostActivity sends it: the picture as the image editor saved it.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "image_edit.png");
        // A small solid-colour bitmap is written out as PNG, so the editor has a real, decodable
        // file at the path it is told to open.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 90, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Running the editor over the file before posting means the posted picture is the editor's
        // output rather than the raw bitmap.
        edit(Robolectric.buildActivity(ImageEditActivitty.class,
                new Intent().putExtra("imagePath", photo.getPath())).setup().get());
        String photoText = "Name this bone " + AnaDriver.unique();
        AnaDriver.ask(photoText, 301, 602, photo);

        DashboardActivity dashboard = AnaDriver.openAnaTab(start);
        AppDriver.click(dashboard, R.id.tvSearchQuestion);
        AnASearchActivity search = AppDriver.next(dashboard, AnASearchActivity.class);
        AppDriver.type(search, R.id.searchEditText, "brachial plexus " + words);
        // Results arrive asynchronously, so the test polls until a row carries the unique words
        // before clicking it.
        AppDriver.waitUntil("text result", () -> AppDriver.shownText(search.findViewById(R.id.rcvSearchQuestions), words) != null);
        ((View) AppDriver.shownText(search.findViewById(R.id.rcvSearchQuestions), words).getParent()).performClick();
        Intent detail = AppDriver.nextIntent(search, AnaQuestionDetailActivity.class);
        // The detail screen receives the id as a string extra, so the int is converted before
        // comparing.
        assertEquals(String.valueOf(textQuestion), detail.getStringExtra("questionId"));

        // Photo search: camera, then the editor, then the upload.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.click(search, R.id.tv_camera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = Shadows.shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No data comes back from the camera; a plain RESULT_OK is enough for the search screen to
        // move on to the editor.
        Shadows.shadowOf(search).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editIntent = AppDriver.nextIntent(search, ImageEditActivitty.class);
        ImageEditActivitty editor = Robolectric.buildActivity(ImageEditActivitty.class, editIntent).setup().get();
        edit(editor);
        // The editor's own result intent is handed back to the search screen, which then searches
        // by the edited image.
        Shadows.shadowOf(search).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        AppDriver.waitUntil("photo result", () -> AppDriver.shownText(search.findViewById(R.id.rcvSearchQuestions), photoText) != null);
        assertNotNull(AppDriver.shownText(search.findViewById(R.id.rcvSearchQuestions), photoText));
    }

    /**
     * Taps done and blocks until the editor is finishing, which is when its image is saved and its
     * result intent set. Callers read either only after this returns.
     */
    private static void edit(ImageEditActivitty editor) {
        editor.findViewById(R.id.ivDone).performClick();
        AppDriver.waitUntil("image saved", editor::isFinishing);
    }
}
