package com.quavodor.modules.ana;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import android.widget.Spinner;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;

/** Steps the Ask & Answer tests share. */
final class AnaDriver {

    private AnaDriver() {
    }

    /** Words no earlier run has used, to find one test's question among all stored ones. */
    static String unique() {
        return "zq" + Integer.toString(new Random().nextInt(Integer.MAX_VALUE), 36);
    }

    /** Asks as the signed-in user through the app's own ask call (AnAPostActivity's last step). */
    static int ask(String text, int subjectId, int chapterId) {
        AddAsnwerData answer = (AddAsnwerData) AppDriver.call(listener -> new AnAManager(new AskAnswerParser(), listener)
                .askQuestion("ANA_ASK_QUESTION", text, null, 45, 21, subjectId, 0, chapterId, "forceAsk"));
        return answer.getQuestionId();
    }

    /** The dashboard on its A&A tab, as a notification or deep link opens it. */
    static DashboardActivity openAnaTab(Intent dashboard) {
        dashboard.putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.ANA);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        AppDriver.waitUntil("A&A tab", () -> activity.getAskAndAnswerFragment() != null
                && activity.getAskAndAnswerFragment().getView() != null);
        return activity;
    }

    /** The A&A page of the given class showing now (or made) in the tab's pager. */
    static <T extends Fragment> T page(DashboardActivity activity, Class<T> cls, String tabType) {
        AnaDashboardFragment ana = activity.getAskAndAnswerFragment();
        for (Fragment f : ana.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null
                    && (tabType == null || tabType.equals(String.valueOf(f.getArguments().getInt("AnATabType"))))) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Picks the subject, then the chapter, on the ask screen's chooser and presses Done. */
    static void chooseSubjectAndChapter(AnaSubjectChapterActivity chooser, int subjectId, int chapterId) {
        Spinner subjects = chooser.findViewById(R.id.spinnerSubject);
        AppDriver.waitUntil("subjects to ask in", () -> subjects.getCount() > 1);
        for (int i = 0; i < subjects.getCount(); i++) {
            if (((SubjectData) subjects.getItemAtPosition(i)).getSubjectId() == subjectId) {
                subjects.setSelection(i);
            }
        }
        Spinner chapters = chooser.findViewById(R.id.spinnerChapter);
        AppDriver.waitUntil("chapters of the subject", () -> chapters.getCount() > 1);
        for (int i = 0; i < chapters.getCount(); i++) {
            if (((ChapterData) chapters.getItemAtPosition(i)).getChapterId() == chapterId) {
                chapters.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        // The Done button's android:onClick.
        chooser.onDoneClick(null);
    }

    /** A shown TextView under root whose text contains the words. */
    static TextView shownText(View root, String words) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shownText(group.getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
