/*
 * Drives the free live class screens under Robolectric, signing in anew at the start of every
 * test. Each test clicks through the real screens, takes the next activity with AppDriver.next and
 * polls with AppDriver.waitUntil until the asynchronous loads fill the recycler views. It then
 * checks the screen and also what the server holds, by calling FreeLiveClassManager directly
 * through AppDriver.call. The private helpers at the end find the free-class carousel, a tab of
 * the all-classes screen, a row of a given view type and a view's text, so the tests share one way
 * of reading the screens.
 */
package com.quavodor.modules.live_classes_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes.LiveClassDriver;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity;
import com.quavodor.modules.live_classes_free.controller.AllFreemiumLiveClassesFragment;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Free live classes for a student without the paid ones, from the subject screen and from
 * the onboarding.
 */
@RunWith(AppTestRunner.class)
public class FreeLiveClassTest {

    /**
     * Enrols from the subject screen's free-class carousel. It then checks the toast, the server's
     * list of the student's enrolments, the refreshed class card with its student count raised by
     * one, and the text of the share intent.
     */
    @Test
    public void studentEnrolsInAnUpcomingFreeClass() {
        AppDriver.signIn();
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(301);
        LiveClassDriver.rowTitled(freeClasses(subject), "Free class: Heart and pericardium").performClick();
        FreeLiveClassDetailActivity detail = AppDriver.next(subject, FreeLiveClassDetailActivity.class);
        RecyclerView page = detail.findViewById(R.id.rcvLiveClassDetail);
        // The teacher card, once the testimonials of the teacher's students are in.
        AppDriver.waitUntil("the teacher with two testimonials", () -> {
            View teacher = LiveClassDriver.shownRow(page, 2);
            RecyclerView testimonials = teacher == null ? null : teacher.findViewById(R.id.rcvTestimonial);
            return testimonials != null && testimonials.getAdapter() != null && testimonials.getAdapter().getItemCount() == 2;
        });
        assertEquals("Dr. Kavya Menon", text(LiveClassDriver.row(page, 2), R.id.tvProfileName));
        // The count is shown after a dash, as " -  N" (the form asserted below), so removing the
        // dash and trimming leaves the number. For example, " -  41" gives 41, and after enrolling
        // the card must read " -  42".
        int interested = Integer.parseInt(text(LiveClassDriver.row(page, 1), R.id.tvStudentsCount).replace("-", "").trim());

        AppDriver.click(detail, R.id.cvEnrollMe);
        // The Enrol card going GONE is the sign that the enrolment answer arrived; the toast and
        // server checks after it depend on that.
        AppDriver.waitUntil("enrolled", () -> detail.findViewById(R.id.cvEnrollMe).getVisibility() == View.GONE);
        assertEquals("Congratulations! You have successfully Registered.", ShadowToast.getTextOfLatestToast());
        // Asks the server for the enrolments in class 1306 and looks for an entry equal to a bare
        // one carrying only that class id.
        assertTrue(myClasses("1306").contains(new FreeClassEnrollInfo().setClassId(1306)));
        // The page still shows the class, now enrolled and with one more student.
        AppDriver.waitUntil("the class card enrolled", () -> "Enrolled".equals(text(LiveClassDriver.row(page, 1), R.id.btnLiveClassAction)));
        View header = LiveClassDriver.row(page, 1);
        assertTrue(header.isShown());
        assertEquals("Free class: Heart and pericardium", text(header, R.id.tvClassTitle));
        assertEquals(" -  " + (interested + 1), text(header, R.id.tvStudentsCount));

        // The share link is taken from the refreshed header row. The chooser intent wraps the real
        // share intent in EXTRA_INTENT, and its text must end with this class's fixed path.
        LiveClassDriver.row(page, 1).findViewById(R.id.llShare).performClick();
        Intent share = LiveClassDriver.started(detail, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/free-live-classes/501_301_0_0_1306"));
    }

    /** Entering a class that runs now enrols the student, gets their own link and marks them present. */
    @Test
    public void enteringARunningClassOpensTheStudentsClassroom() {
        AppDriver.signIn();
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(301);
        View running = LiveClassDriver.rowTitled(freeClasses(subject), "Free class: Axilla and its contents");
        assertEquals("Enter class", text(running, R.id.btnLiveClassStatus));
        // The click goes to the holder layout around the "Enter class" label, not to the label
        // checked above.
        running.findViewById(R.id.ll_enter_class_holder).performClick();
        RedirectToLiveClass redirect = AppDriver.next(subject, RedirectToLiveClass.class);
        // The classroom link must contain both class 1305 and the signed-in user's id, so a link
        // built for another user fails the prefix check.
        assertTrue(LiveClassDriver.started(redirect, Intent.ACTION_VIEW).getDataString().startsWith("https://www.learnhub.example/classroom/1305/"
                + QuavodorApplication.getInstance().getLoggedInUserId() + "?appId="));
        List<FreeClassEnrollInfo> mine = myClasses("1305");
        // indexOf finds the entry equal to one with class id 1305; if there is none it returns -1,
        // get throws and the test fails. An attended value of 1 shows that entering marked the
        // student present.
        assertEquals(1, mine.get(mine.indexOf(new FreeClassEnrollInfo().setClassId(1305))).getIsAttended());
    }

    /**
     * "View all" lists the course's upcoming free classes, of every subject, on its first tab and
     * the ended ones on the past tab, which plays an ended class's recording.
     */
    @Test
    public void pastClassesPlayTheirRecording() {
        AppDriver.signIn();
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(301);
        // Clicking row 7 of the carousel must open the all-classes screen, or AppDriver.next
        // fails.
        LiveClassDriver.row(freeClasses(subject), 7).performClick();
        AllFreemimumLiveclassActivity all = AppDriver.next(subject, AllFreemimumLiveclassActivity.class);
        RecyclerView upcoming = allClassesPage(all, AllFreemiumLiveClassesFragment.ClassType.UPCOMING_CLASSES);
        for (String title : new String[]{"Free class: Axilla and its contents", "Free class: Heart and pericardium", "Free class: Pharmacokinetics"}) {
            // Each title is the assertion message, so a failure names the class that was not
            // shown.
            assertTrue(title, LiveClassDriver.rowTitled(upcoming, title).isShown());
        }
        RecyclerView past = allClassesPage(all, AllFreemiumLiveClassesFragment.ClassType.PAST_CLASSES);
        View ended = LiveClassDriver.rowTitled(past, "Free class: Shoulder joint");
        assertTrue(ended.isShown());
        assertEquals("Watch Recording", text(ended, R.id.btnLiveClassStatus));
        ended.findViewById(R.id.ll_enter_class_holder).performClick();
        // nextIntent only reads the intent aimed at SessionVideoActivity and does not start it.
        // The recording's address travels in the "videoUrl" extra.
        Intent recording = AppDriver.nextIntent(all, SessionVideoActivity.class);
        assertEquals("https://srv1.media.example/recordings/1307.mp4", recording.getStringExtra("videoUrl"));
    }

    /** A batch at its attendee limit is not offered, and the server takes no one more. */
    @Test
    public void aFullBatchTakesNoMoreStudents() {
        AppDriver.signIn();
        SubjectDetailActivity subject = LiveClassDriver.subjectScreen(302);
        RecyclerView cards = subject.findViewById(R.id.rvSubjectDetail);
        // The wait ends once the adapter exists and the LIVE_CLASS_LOADER row has gone, that is,
        // once the lookup has finished. Only then does the missing free-class row below show that
        // the full batch is not offered.
        AppDriver.waitUntil("the live classes looked up", () -> cards.getAdapter() != null && indexOf(cards, SubjectDetailActivity.SubjectScreenItemType.LIVE_CLASS_LOADER) < 0);
        assertEquals(-1, indexOf(cards, SubjectDetailActivity.SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS));

        // A one-element array, because the anonymous listener can write only into effectively
        // final locals.
        String[] refusal = new String[1];
        // Calls the manager directly, since the screen gives no way to enrol in this batch. Every
        // callback writes to refusal, so a success, a server error or a parse failure each ends
        // the wait and shows up in the assertion.
        new FreeLiveClassManager(new FreeLiveClassParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                // A success is recorded as "enrolled", which then fails the equality check below.
                refusal[0] = appData.isSucceeded() ? "enrolled" : appData.getErrorMessage();
            }

            @Override
            public void onInternalServerError(String message, String requestTag) {
                refusal[0] = message;
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {
                refusal[0] = e.toString();
            }
        }).enrollMe(1204, 1308, "req_tag_enroll_me");
        AppDriver.waitUntil("the answer", () -> refusal[0] != null);
        assertEquals("Oops! The class is already full.", refusal[0]);
    }

    /** After the free-trial welcome the onboarding offers the free class running now, then goes on. */
    @Test
    public void onboardingOffersTheRunningFreeClass() {
        AppDriver.signIn();
        // setup() takes the welcome screen through create, start and resume before its Start
        // button is clicked.
        FreeTrialActivationScreen welcome = Robolectric.buildActivity(FreeTrialActivationScreen.class).setup().get();
        AppDriver.click(welcome, R.id.btnStart);
        FreemiumLiveClassCourseEnrolmentActivity offer = AppDriver.next(welcome, FreemiumLiveClassCourseEnrolmentActivity.class);
        RecyclerView classes = offer.findViewById(R.id.rcvFreemiumLiveClass);
        View running = LiveClassDriver.row(classes, 0);
        // Exactly one row: only the free class running now is offered.
        assertEquals(1, classes.getAdapter().getItemCount());
        assertEquals("Anatomy Free Live Course", text(running, R.id.tvBatchName));
        assertEquals(View.VISIBLE, running.findViewById(R.id.llBtn).getVisibility());

        AppDriver.click(offer, R.id.tvSkip);
        // Skip must start the dashboard; nextIntent fails if the next started activity is any
        // other.
        AppDriver.nextIntent(offer, DashboardActivity.class);
    }

    /**
     * Finds the subject list's row of the FREE_UPCOMING_LIVE_CLASS type and returns the recycler
     * view nested in it, which holds one row per free class.
     */
    private static RecyclerView freeClasses(SubjectDetailActivity subject) {
        return LiveClassDriver.row(subject.findViewById(R.id.rvSubjectDetail), SubjectDetailActivity.SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS)
                .findViewById(R.id.innerRecyclerView);
    }

    /**
     * Picks, among the activity's fragments, the AllFreemiumLiveClassesFragment whose "ClassType"
     * argument matches the requested tab. Returns null if there is none, and a caller then throws
     * on first use.
     */
    private static RecyclerView allClassesPage(AllFreemimumLiveclassActivity all, int classType) {
        for (Fragment fragment : all.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllFreemiumLiveClassesFragment && fragment.getArguments().getInt("ClassType") == classType) {
                return fragment.getView().findViewById(R.id.rcvFreemiumLiveClass);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<FreeClassEnrollInfo> myClasses(String classIds) {
        return (List<FreeClassEnrollInfo>) AppDriver.call(listener -> new FreeLiveClassManager(new FreeLiveClassParser(), listener)
                .getMyEnrolledClasses("GET_MY_ENROLLED_CLASSES", classIds)).getData();
    }

    /**
     * A linear scan of the adapter's view types that returns the first matching position, or -1 if
     * none matches.
     */
    private static int indexOf(RecyclerView list, int viewType) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing or the view is not a TextView, which fails the calling test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
