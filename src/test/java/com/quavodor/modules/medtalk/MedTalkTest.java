/*
 * Tests the MedTalk feed across several signed-in users. AppDriver.signIn switches the user,
 * openMedTalk reaches the feed tab through the app's deep link, and row waits for a story to be
 * listed, found by its text. Every story carries System.nanoTime, so a run matches only its own
 * posts among whatever is already on the server. The picture post goes through the real screen and
 * UploadService, while postStory posts plain text straight through MedTalkManager.
 */
package com.quavodor.modules.medtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.medtalk.controller.activities.MedTalkActivity;
import com.quavodor.modules.medtalk.controller.service.UploadService;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * MedTalk. One user posts a story with a picture from the gallery (UploadService uploads it
 * to the file service, then posts it); another likes it and comments in the comments sheet; the
 * first then sees the like and the comment.
 */
@RunWith(AppTestRunner.class)
public class MedTalkTest {

    @Test
    public void postWithPictureIsLikedAndCommentedAndTheAuthorSeesBoth() throws Exception {
        // The author's number is kept so the test can sign in as the author again after another
        // user has liked the post and commented.
        String authorMobile = AppDriver.freshMobile();
        AppDriver.signIn(authorMobile);
        String story = "Case of the week " + System.nanoTime();
        DashboardActivity dashboard = openMedTalk();
        AppDriver.click(dashboard, R.id.fabPost);
        MedTalkActivity post = AppDriver.next(dashboard, MedTalkActivity.class);
        // The storage permission is granted first. The pick intent is read right after the gallery
        // click, so that step must not stop at a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.showCameraGalleryDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
        // The gallery's pick intent is answered with RESULT_OK and a file Uri of a real PNG, as a
        // gallery app would return it.
        Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("xray.png"))));
        AppDriver.type(post, R.id.etText, story);
        AppDriver.click(post, R.id.btnPost);
        // Robolectric records started services without running them, so the test takes the start
        // intent and drives UploadService itself: create, then a start command with flags 0 and
        // start id 1.
        Intent upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The text field is emptied once the post has gone through, and this is used as the sign
        // that it was sent.
        AppDriver.waitUntil("the post sent", () -> ((TextView) post.findViewById(R.id.etText)).getText().length() == 0);

        AppDriver.signIn();
        String comment = "Looks like a greenstick fracture " + System.nanoTime();
        DashboardActivity other = openMedTalk();
        View row = row(other, story);
        row.findViewById(R.id.layLike).performClick();
        // The row is looked up again on each poll, because the list may rebind it after the like.
        AppDriver.waitUntil("the like counted", () -> "1".contentEquals(((TextView) row(other, story).findViewById(R.id.likeCount)).getText()));
        row(other, story).findViewById(R.id.layComment).performClick();
        // Running the main looper lets the comments sheet appear before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.feedbackText)).setText(comment);
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Both the comment being listed in the sheet and the input being cleared are needed before
        // the author's check.
        AppDriver.waitUntil("the comment posted", () -> AppDriver.withText(sheet.getWindow().getDecorView(), comment) != null
                && ((TextView) sheet.findViewById(R.id.feedbackText)).getText().length() == 0);

        AppDriver.signIn(authorMobile);
        DashboardActivity mine = openMedTalk();
        View myRow = row(mine, story);
        // Each count must be exactly 1, since only the second user liked the post and commented on
        // it.
        assertEquals("1", ((TextView) myRow.findViewById(R.id.likeCount)).getText().toString());
        assertEquals("1", ((TextView) myRow.findViewById(R.id.commentCount)).getText().toString());
        // image1 being shown confirms that the uploaded picture is attached to the post.
        assertTrue(myRow.findViewById(R.id.image1).isShown());
        myRow.findViewById(R.id.layComment).performClick();
        ShadowLooper.idleMainLooper();
        Dialog mySheet = ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("the other user's comment", () -> AppDriver.withText(mySheet.getWindow().getDecorView(), comment) != null);
    }

    @Test
    public void myPostsShowOnlyTheUsersOwnPosts() {
        AppDriver.signIn();
        String theirs = "Someone else's story " + System.nanoTime();
        postStory(theirs);
        AppDriver.signIn();
        String mine = "My own story " + System.nanoTime();
        postStory(mine);

        DashboardActivity dashboard = openMedTalk();
        // Waiting for the other user's story in the full feed first means that its absence after
        // the filter comes from the filter and not from timing.
        row(dashboard, theirs);
        dashboard.findViewById(R.id.cbseBoard).performClick();
        row(dashboard, mine);
        assertNull(AppDriver.withText(dashboard.getWindow().getDecorView(), theirs));
    }

    /** A text-only post of the signed-in user, as UploadService sends one. */
    private static void postStory(String story) {
        // AppDriver.call returns only once the manager has answered, so the story is on the server
        // before the next sign-in.
        Map<String, String> params = new HashMap<>();
        params.put("story", story);
        params.put("isLink", "false");
        AppDriver.call(listener -> new MedTalkManager(new MedTalkParser(), listener).postFeed(params, "MED_TALK_SUBMIT_FILE_DATA"));
    }

    /** The dashboard on the MedTalk tab, as the app's deep link dashboard?tabName=MED_TALK opens it. */
    static DashboardActivity openMedTalk() {
        // The tab name is the string form of the MED_TALK constant, which is the value the deep
        // link carries.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pgp_web_engage://dashboard?tabName=" + DashboardActivity.TABS.MED_TALK));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        DashboardActivity dashboard = AppDriver.next(deepLink, DashboardActivity.class);
        // Running the main looper lets the dashboard's pending work, including the tab's fragment,
        // settle before the fragment is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(dashboard.getMedTalkFragment());
        return dashboard;
    }

    /** The feed row showing the story, once listed. */
    private static View row(Activity activity, String story) {
        // A one-element array carries the found row out of the polling lambda.
        View[] row = new View[1];
        AppDriver.waitUntil("the post \"" + story + "\" listed", () -> {
            View v = AppDriver.withText(activity.getWindow().getDecorView(), story);
            // Climbs from the matched text view through its parents until a view contains layLike,
            // which is taken as the whole feed row. It becomes null if no parent does, and the
            // wait then keeps polling.
            while (v != null && v.findViewById(R.id.layLike) == null) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            // The assignment stores each attempt, so after the wait row[0] holds the row that
            // ended it.
            return (row[0] = v) != null;
        });
        return row[0];
    }

    /** A small real PNG on the shared storage, as a gallery holds it. */
    private static File picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs makes the storage directory in case it does not exist yet; ImageIO would fail to
        // write there otherwise.
        file.getParentFile().mkdirs();
        // A new 40 by 30 TYPE_INT_RGB image is all black, which is enough for a decodable PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
