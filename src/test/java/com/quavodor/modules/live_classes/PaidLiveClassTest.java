/*
 * Follows a student with paid live classes from the subject screen into a class. LiveClassDriver
 * inserts the access rows and opens the subject screen after clearing the cached class tables. The
 * ongoing class row leads to the detail screen, whose card opens the classroom page in
 * WebViewActivity. A past class, reached through the view-all list, offers notes through the
 * download manager, which the test completes by writing the file and marking it done, and a
 * recording that opens in SessionVideoActivity. The last test removes access after the detail
 * screen is open and expects the upgrade sheet instead of the classroom.
 */
package com.quavodor.modules.live_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.ana.controller.activities.WebViewActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.product.controller.PurchaseBottomSheetWithChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paid live classes, from the subject screen of a student whose purchase includes them.
 */
@RunWith(AppTestRunner.class)
public class PaidLiveClassTest {

    @Test
    public void paidStudentJoinsTheClassRunningNow() {
        AppDriver.signIn();
        // Inserts live-access rows for subjects 301 and 302 of the current course, the rows a
        // purchase leaves.
        LiveClassDriver.grantLiveAccess(301, 302);
        // subjectScreen also stops the server timer and empties the live-class tables, so nothing
        // cached by an earlier test shows.
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(302);
        // Waits until the subject list has a row of the paid ongoing type, scrolling each
        // candidate row into view to bind it.
        View running = LiveClassDriver.row(subject.findViewById(R.id.rvSubjectDetail), SubjectDetailActivity.SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS);
        assertEquals("Cardiac cycle revision", text(running, R.id.chapterNameBannerTv));
        assertEquals("Dr. Arjun Pillai", text(running, R.id.tvProfileName));

        running.performClick();
        LiveClassDetailActivity detail = AppDriver.next(subject, LiveClassDetailActivity.class);
        View session = LiveClassDriver.row(detail.findViewById(R.id.rvLiveClassDetail), LiveClassDetailActivity.LiveClassDetailItemType.LIVE_CLASS_CARD);
        // The expected label ends in a space, and the comparison is exact.
        assertEquals("Your live class is in progress ", text(session, R.id.tvLiveClassTimeLabel));
        session.performClick();
        Intent classroom = AppDriver.nextIntent(detail, WebViewActivity.class);
        // The classroom address is the class page followed by the signed-in user's id.
        assertEquals("https://www.learnhub.example/classroom/1301/" + QuavodorApplication.getInstance().getLoggedInUserId(),
                classroom.getStringExtra("webUrl"));
    }

    /** A past class of the list gives its notes through the download manager and its recording. */
    @Test
    public void pastClassHasItsNotesAndRecording() throws IOException {
        AppDriver.signIn();
        LiveClassDriver.grantLiveAccess(301, 302);
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(301);
        View upcoming = LiveClassDriver.row(subject.findViewById(R.id.rvSubjectDetail), SubjectDetailActivity.SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
        // The list of past classes is reached through the view-all link on the upcoming row.
        upcoming.findViewById(R.id.tvViewAll).performClick();
        SubjectFeaturesActivity all = AppDriver.next(subject, SubjectFeaturesActivity.class);
        AppDriver.click(all, R.id.rb_past_classes);
        // Waits until the list has a row whose class title matches exactly, then opens it.
        LiveClassDriver.rowTitled(all.findViewById(R.id.list), "Mediastinum in one hour").performClick();
        LiveClassDetailActivity detail = AppDriver.next(all, LiveClassDetailActivity.class);
        RecyclerView cards = detail.findViewById(R.id.rvLiveClassDetail);

        LiveClassDriver.row(cards, LiveClassDetailActivity.LiveClassDetailItemType.DOWNLOAD_NOTES).performClick();
        // The notes card must produce exactly one download request.
        DownloadManager.Request request = onlyDownload();
        ShadowDownloadManager.ShadowRequest download = Shadows.shadowOf(request);
        assertEquals("https://srv1.media.example/notes/live_class_1303.pdf", download.getUri().toString());
        // The download manager fetches the file and reports it done; the app then shows it.
        File pdf = new File(download.getDestination().getPath());
        assertEquals("Thorax_1303.pdf", pdf.getName());
        // The destination folder may not exist yet, so it is created before the file is written.
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // A PDF header line is enough content for the file the app then hands to a viewer.
            out.write("%PDF-1.4\n".getBytes());
        }
        // Marking the request successful plays the download manager's completion; the app is then
        // expected to start a viewer typed as PDF.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/pdf", LiveClassDriver.started(detail, Intent.ACTION_VIEW).getType());

        View session = LiveClassDriver.row(cards, LiveClassDetailActivity.LiveClassDetailItemType.LIVE_CLASS_CARD);
        // For a past class the card's button reads View Recording, and tapping the card opens the
        // video screen.
        assertEquals("View Recording", text(session, R.id.btnEnterClassandReminder));
        session.performClick();
        Intent recording = AppDriver.nextIntent(detail, SessionVideoActivity.class);
        assertEquals("https://srv1.media.example/recordings/1303.mp4", recording.getStringExtra("videoUrl"));
        // Building the video screen from that intent checks that it stays open rather than
        // finishing at once.
        assertFalse(Robolectric.buildActivity(SessionVideoActivity.class, recording).setup().get().isFinishing());
    }

    /** Access is checked again when joining: a purchase that has run out gets the upgrade sheet. */
    @Test
    public void joiningNeedsTheLiveClassesStillPaidFor() {
        AppDriver.signIn();
        // Access to subject 302 alone is enough to reach the detail screen.
        LiveClassDriver.grantLiveAccess(302);
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(302);
        LiveClassDriver.row(subject.findViewById(R.id.rvSubjectDetail), SubjectDetailActivity.SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS).performClick();
        LiveClassDetailActivity detail = AppDriver.next(subject, LiveClassDetailActivity.class);
        View session = LiveClassDriver.row(detail.findViewById(R.id.rvLiveClassDetail), LiveClassDetailActivity.LiveClassDetailItemType.LIVE_CLASS_CARD);

        // Deletes every access row while the card is still on screen.
        LiveClassDriver.revokeLiveAccess();
        session.performClick();
        // The sheet is looked up by a tag equal to its class's simple name.
        AppDriver.waitUntil("the upgrade sheet", () -> detail.getSupportFragmentManager()
                .findFragmentByTag(PurchaseBottomSheetWithChat.class.getSimpleName()) != null);
        Intent started;
        // Drains every activity the detail screen started; none may be WebViewActivity, so the
        // classroom was not opened. Intents without a component pass.
        while ((started = Shadows.shadowOf(detail).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent() == null || !WebViewActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Waits for exactly one request, then probes ids 0 to 99 because the shadow hands requests out
     * by id; fails if none of those ids has one.
     */
    private static DownloadManager.Request onlyDownload() {
        DownloadManager manager = (DownloadManager) QuavodorApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(manager);
        AppDriver.waitUntil("a download", () -> shadow.getRequestCount() == 1);
        for (long id = 0; id < 100; id++) {
            if (shadow.getRequest(id) != null) {
                return shadow.getRequest(id);
            }
        }
        throw new AssertionError("no download request");
    }

    /**
     * Text of the TextView with this id inside the given row; fails if the view is missing.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
