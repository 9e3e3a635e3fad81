/*
 * Posts pictures to a school from a share intent and checks what a second user of the same school
 * can do with the post. The first test signs in a fresh user with the school id and posts through
 * PostToSchool. It runs the started service by hand. A second fresh user then opens the feed
 * through a deep link, finds the card by its unique story text, replies in the thread and reports
 * the post, and the server's listing is polled to confirm both. The second test shows that a user
 * without a school is refused before any service starts. Helpers build the share intent and PNG
 * files, find feed cards by walking the view tree and read the post back from the server.
 */
package com.quavodor.modules.school_talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.contants.SchoolTalkConstants;
import com.quavodor.modules.school_talk.controller.activities.AllCommentsActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.controller.service.PostRipplService;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * School Talk. Pictures shared into the app (SEND_MULTIPLE) are posted to the user's
 * school through PostRipplService; a schoolmate sees the post in the School Talk tab, replies in
 * its thread and reports it.
 */
@RunWith(AppTestRunner.class)
public class SchoolTalkTest {

    /**
     * Both users sign in with this school id, so the second one sees the first one's post in the
     * school feed.
     */
    private static final String SCHOOL = "901";

    @Test
    public void sharedPicturesPostedToTheSchoolGetAReplyAndAReport() throws Exception {
        AppDriver.signIn(AppDriver.freshMobile(), "school_id", SCHOOL);
        // nanoTime makes the story unique for each run, so card and server lookups by prefix
        // cannot match a post left by an earlier run.
        String story = "Our science fair stall " + System.nanoTime();
        PostToSchool post = Robolectric.buildActivity(PostToSchool.class, share(picture("a.png"), picture("b.png"))).setup().get();
        AppDriver.type(post, R.id.etText, story);
        AppDriver.click(post, R.id.ivSend);
        // Robolectric does not run started services by itself, so the post reaches the server only
        // after this call.
        runService();

        // Signing in again with a fresh mobile number switches to a different account on the same
        // school, so the reply and report come from someone other than the poster.
        AppDriver.signIn(AppDriver.freshMobile(), "school_id", SCHOOL);
        String reply = "Great stall! " + System.nanoTime();
        DashboardActivity dashboard = openSchoolTalk();
        TextView content = (TextView) card(dashboard, story).findViewById(R.id.content);
        assertEquals(2, content.getText().toString().split("\uFFFC", -1).length - 1);
        // Tapping the card body opens the thread as a new activity, which AppDriver.next builds
        // from the started intent.
        card(dashboard, story).findViewById(R.id.rlCardview).performClick();
        AllCommentsActivity thread = AppDriver.next(dashboard, AllCommentsActivity.class);
        AppDriver.waitUntil("the thread", () -> AppDriver.shown(thread, R.id.llQues));
        AppDriver.type(thread, R.id.editTextComment, reply);
        AppDriver.click(thread, R.id.imgPostComment);
        AppDriver.waitUntil("the reply in the thread", () -> AppDriver.withText(thread.getWindow().getDecorView(), reply) != null);

        // The report starts from the feed card, not the thread; the dialog of reasons appears only
        // once the main looper has run.
        card(dashboard, story).findViewById(R.id.ivFlag).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        dialog.findViewById(R.id.submit_Btn).performClick();
        String me = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        // The server reports the reporter's user id through getNoOfInAppAttempt as a string, hence
        // the "" + concatenation above; the wait ends once the report is stored.
        AppDriver.waitUntil("the report stored", () -> me.equals(fromServer(story).getNoOfInAppAttempt()));
        // The single reply posted in the thread is the only entry in the answer list.
        assertEquals(1, fromServer(story).getAnswerList().size());
    }

    @Test
    public void sharingWithoutASchoolAsksForTheSchool() throws Exception {
        AppDriver.signIn();
        PostToSchool post = Robolectric.buildActivity(PostToSchool.class, share(picture("c.png"))).setup().get();
        AppDriver.type(post, R.id.etText, "No school yet");
        AppDriver.click(post, R.id.ivSend);
        assertEquals("Please fill your school first", ShadowToast.getTextOfLatestToast());
        // No started service means nothing was queued for sending to the server.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Pictures shared from a gallery app into PostToSchool (its SEND_MULTIPLE intent filter). */
    private static Intent share(File... pictures) {
        // File URIs go in EXTRA_STREAM as a list, with an image type, the form a multi-picture
        // share takes.
        ArrayList<Uri> uris = new ArrayList<>();
        for (File picture : pictures) {
            uris.add(Uri.fromFile(picture));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("image/png");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return share;
    }

    /** Runs the post service PostToSchool started, as the system would. */
    private static void runService() {
        // This takes the intent PostToSchool started off the queue; null would mean the send was
        // refused.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // Creating the service and delivering one start command with start id 1 runs its work as
        // the system would.
        Robolectric.buildService(PostRipplService.class, started).create().startCommand(0, 1);
        // The service's CARD_POSTED broadcast marks the post as sent, so the wait ends on it
        // rather than on a fixed delay.
        AppDriver.waitUntil("the post sent", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(sent -> SchoolTalkConstants.CARD_POSTED.equals(sent.getAction())));
    }

    /** The dashboard on the School Talk tab, as the deep link dashboard?tabName=SCHOOL_TALK opens it. */
    private static DashboardActivity openSchoolTalk() {
        // The tab value comes from the dashboard's own enum constant, so the link names the tab
        // the same way the dashboard does.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pgp_web_engage://dashboard?tabName=" + DashboardActivity.TABS.SCHOOL_TALK));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // DeepLinkActivity hands over by starting the dashboard; next builds that started
        // activity.
        DashboardActivity dashboard = AppDriver.next(deepLink, DashboardActivity.class);
        // Idling the main looper lets pending fragment work run before the School Talk fragment is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(dashboard.getSchoolTalkFragment());
        return dashboard;
    }

    /** The feed card whose text starts with the story, once listed. */
    private static View card(Activity activity, String story) {
        // A one-element array lets the lambda store the card it finds, since a lambda can capture
        // only effectively final locals.
        View[] card = new View[1];
        // The tree is searched again on every poll, so a card that is listed later is still found.
        AppDriver.waitUntil("the post \"" + story + "\" listed", () -> (card[0] = find(activity.getWindow().getDecorView(), story)) != null);
        return card[0];
    }

    /**
     * Depth-first search. A match is a shown rlCardview whose content text starts with the story.
     * The climb then returns the RecyclerView item view that holds it, so callers can reach
     * siblings such as ivFlag.
     */
    private static View find(View view, String story) {
        if (view.getId() == R.id.rlCardview && view.isShown()
                && ((TextView) view.findViewById(R.id.content)).getText().toString().startsWith(story)) {
            View item = view;
            while (!(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            return item;
        }
        // Only view groups are descended, and the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), story);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The post as the server now lists it to the signed-in user. */
    private static SchoolTalkQuestionData fromServer(String story) {
        // AppDriver.call gives the manager a listener and returns the AppData delivered to it,
        // whose data is cast to the feed type.
        SchoolTalkCommentListData feed = (SchoolTalkCommentListData) AppDriver.call(listener ->
                new SchoolTalkManager(new SchoolTalkParser(), listener).getSchooltalkCommentList("GET_SCHOOL_TALK", 0)).getData();
        for (SchoolTalkQuestionData post : feed.getQuestionList()) {
            // Posts are matched on the start of their HTML, since the posted text begins with the
            // story.
            if (post.getHtml().startsWith(story)) {
                return post;
            }
        }
        // A missing post fails with its story named, instead of returning null.
        throw new AssertionError("not listed: " + story);
    }

    /** A real PNG on the shared storage, as a gallery holds it (PostToSchool takes none of 300 px or less). */
    private static File picture(String name) throws Exception {
        // The file goes in external storage; mkdirs makes sure that directory exists before
        // writing.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // At 640 by 480 the picture is larger than the 300 px bound noted above, so PostToSchool
        // takes it; a blank RGB image is enough.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
