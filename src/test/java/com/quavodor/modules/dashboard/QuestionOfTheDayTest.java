/*
 * Delivers a question-of-the-day push through PushNotificationCallbacksImpl, with a start and end
 * time relative to now, and then opens the dashboard. When now falls inside that window, option B
 * is tapped, the result sheet is checked, and a second dashboard shows the question answered. When
 * the window has passed, the question's options never appear.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The question of the day a push brought is answered on the dashboard and its result shown. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class QuestionOfTheDayTest {

    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis used in push.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void answeringTheQuestionShowsTheResultAndIsKept() {
        Intent intent = AppDriver.signIn();
        // The window opened an hour ago and closes 24 hours from now, so the current time falls
        // inside it.
        push(-HOUR, 24 * HOUR);
        DashboardActivity dashboard = Home.open(intent);

        // Option B is the second option, which the push marks as the answer ("2"), so the sheet
        // must report a right answer.
        AppDriver.click(dashboard, R.id.rlOptionB);
        // resultSheet has waited for the dialog, so findViewById here does not run on a null
        // dialog.
        TextView message = resultSheet(dashboard).getDialog().findViewById(R.id.tvMsg);
        assertEquals(dashboard.getString(R.string.right_answer), message.getText().toString());

        // The answer was kept: the card comes back answered, with its solution on offer.
        DashboardActivity again = Home.open(intent);
        // A fresh activity from the same intent shows the solution link, proving the answer
        // outlived the first activity.
        AppDriver.waitUntil("answered question", () -> AppDriver.shown(again, R.id.tvViewSolution));
    }

    @Test
    public void aQuestionPastItsWindowIsNotShown() {
        Intent intent = AppDriver.signIn();
        // Both ends lie in the past (48 and 24 hours ago), so the current time is after the
        // window's end.
        push(-48 * HOUR, -24 * HOUR);
        DashboardActivity dashboard = Home.open(intent);
        // "Popular Videos" is awaited first so the missing option is checked on a loaded screen;
        // checking at once could pass merely because nothing had drawn yet.
        Home.text(dashboard, "Popular Videos");
        assertNull(dashboard.findViewById(R.id.rlOptionB));
    }

    /** A campaign push carrying the question (answer: option 2), open from now+from to now+to. */
    private static void push(long from, long to) {
        // The pattern has no milliseconds, so each window edge is cut by under a second; this is
        // harmless next to one-hour margins.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Bundle data = new Bundle();
        data.putString("questionId", "9001");
        data.putString("question", "Which nerve supplies the deltoid?");
        data.putString("option1", "Radial");
        data.putString("option2", "Axillary");
        data.putString("option3", "Median");
        data.putString("option4", "Ulnar");
        data.putString("answer", "2");
        data.putString("solution", "The axillary nerve (C5, C6).");
        data.putString("startDate", format.format(new Date(now + from)));
        data.putString("endDate", format.format(new Date(now + to)));
        // The callback is called directly with the application, as the push SDK would call it when
        // a push arrives.
        new PushNotificationCallbacksImpl().onPushNotificationReceived(QuavodorApplication.getInstance(),
                new PushNotificationData("Question of the day", "Answer it now", "qod-1", data));
    }

    private static DialogFragment resultSheet(DashboardActivity dashboard) {
        DialogFragment[] sheet = new DialogFragment[1];
        // Both the fragment, found by its tag, and its dialog are awaited, because the dialog can
        // still be null just after the fragment is added.
        AppDriver.waitUntil("result sheet", () -> (sheet[0] = (DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("ResultBottomSheetFragment")) != null && sheet[0].getDialog() != null);
        return sheet[0];
    }
}
