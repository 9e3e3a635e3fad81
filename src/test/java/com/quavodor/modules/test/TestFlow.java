package com.quavodor.modules.test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestInstructionActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.controller.activities.TestQuestionActivity;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardLtsTestListingFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Steps the test jobs share: the app's start up to the dashboard's Test tab, its status pages and
 * cards, the launcher -> instructions -> questions chain of starting a test, and results handed back
 * from a finished screen to the one that started it.
 */
final class TestFlow {

    private TestFlow() {
    }

    /**
     * The app's start (the splash sets the remote-config defaults; the flag, when on, makes the Test
     * tab fetch exam types and offer the exam filter), a newly signed-in user, the app's clock set
     * from the server's, and the dashboard opened on its Test tab the way the app's links do (extra
     * selected_tab = TEST): the study tab, shown first otherwise and setting the clock, does not
     * measure yet.
     */
    static DashboardActivity testTab(boolean examTypeFilter) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        HashMap<String, Object> remote = new HashMap<>(ConfigManager.DEFAULT_CONFIG_MAP);
        remote.put(ConfigManager.IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP, examTypeFilter);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        AppDriver.waitUntil("remote config defaults", () -> FirebaseRemoteConfig.getInstance().getLong(ConfigManager.TEST_TIMER_UPDATE_THRESHOLD) > 0
                && FirebaseRemoteConfig.getInstance().getBoolean(ConfigManager.IS_CALL_EXAM_TYPE_API_FOR_NEET_PG_PLUS_APP) == examTypeFilter);
        Intent intent = AppDriver.signIn();
        // The app's clock follows the server's from here, as the dashboard's study tab sets it up.
        ServerTimerHelper.getInstance().stopTimer();
        long[] serverNow = new long[1];
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(now -> serverNow[0] = now);
        AppDriver.waitUntil("the server's clock", () -> serverNow[0] > 0);
        intent.putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.TEST);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        AppDriver.waitUntil("the Test tab's status pages", () -> {
            ViewPager pager = dashboard.findViewById(R.id.view_pager_dashboard_test);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
        });
        return dashboard;
    }

    /**
     * The list of the Test tab's page for a status (ACTIVE, UPCOMING, MISSED, COMPLETED), once it
     * has loaded from the app's database.
     */
    static RecyclerView page(DashboardActivity dashboard, String status) {
        ViewPager pager = dashboard.findViewById(R.id.view_pager_dashboard_test);
        List<String> statuses = Arrays.asList("ACTIVE", "UPCOMING", "MISSED", "COMPLETED");
        pager.setCurrentItem(statuses.indexOf(status));
        ShadowLooper.idleMainLooper();
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitUntil(status + " page", () -> {
            for (Fragment f : dashboard.getDashboardTestFragmentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof DashboardLtsTestListingFragment && f.getView() != null
                        && status.equals(f.getArguments().getString("tab"))
                        && (f.getView().findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE
                        || ((RecyclerView) f.getView().findViewById(R.id.rcvTestList)).getAdapter() != null)) {
                    list[0] = f.getView().findViewById(R.id.rcvTestList);
                    return true;
                }
            }
            return false;
        });
        return list[0];
    }

    /**
     * The titles of a page's test cards, top to bottom.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            titles.add(text(row(list, i), R.id.tv_test_title));
        }
        return titles;
    }

    /**
     * Measures and lays out a view as on a 1080 x 1920 screen, so lists bind every row.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The row view at a list position.
     */
    static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Started test: the launcher (waiting for the question screen's result) and the question
     * screen.
     */
    static final class Started {
        TestLauncherActivity launcher;
        Intent launcherIntent;
        TestQuestionActivity questions;
        Intent questionsIntent;

        /**
         * Hands the finished question screen's result to the launcher, and the launcher's to
         * `caller`.
         */
        void returnTo(Activity caller) {
            AppDriver.returnResult(launcher, questionsIntent, questions);
            AppDriver.returnResult(caller, launcherIntent, launcher);
        }
    }

    /**
     * After a Take Test / Resume tap on `from`: the launcher opens the instructions, Next starts the
     * attempt and the launcher opens the question screen on the attempt's current question.
     */
    static Started start(Activity from) {
        Started started = new Started();
        started.launcherIntent = AppDriver.nextIntent(from, TestLauncherActivity.class);
        started.launcher = Robolectric.buildActivity(TestLauncherActivity.class, started.launcherIntent).setup().get();
        Intent instructionsIntent = AppDriver.nextIntent(started.launcher, TestInstructionActivity.class);
        TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, instructionsIntent).setup().get();
        AppDriver.waitUntil("the instructions", () -> instructions.findViewById(R.id.btnNextQuestion) != null);
        instructions.findViewById(R.id.btnNextQuestion).performClick();
        AppDriver.returnResult(started.launcher, instructionsIntent, instructions);
        started.questionsIntent = AppDriver.nextIntent(started.launcher, TestQuestionActivity.class);
        started.questions = Robolectric.buildActivity(TestQuestionActivity.class, started.questionsIntent).setup().get();
        AppDriver.waitUntil("the first question", () -> started.questions.findViewById(R.id.tvQuestionNumber) != null);
        return started;
    }

    /**
     * Starts the first test of the list (the tab's ACTIVE page), answers its question 1 (single
     * choice) with B and moves on to question 2, waiting until it shows the view `id`.
     */
    static Started startFirstAnswered(DashboardActivity dashboard, RecyclerView active, int id) {
        row(active, 0).findViewById(R.id.tvTakeTest).performClick();
        Started test = start(dashboard);
        onQuestion(test.questions, 1, R.id.rlOptionB);
        test.questions.findViewById(R.id.rlOptionB).performClick();
        test.questions.findViewById(R.id.btnNextQuestion).performClick();
        onQuestion(test.questions, 2, id);
        return test;
    }

    /**
     * Waits for the question screen to show question `number` (1-based) with the view `id`.
     */
    static void onQuestion(FragmentActivity questions, int number, int id) {
        AppDriver.waitUntil("question " + number, () -> questions.findViewById(id) != null
                && String.valueOf(number).equals(text(questions, R.id.tvQuestionNumber)));
    }
}
