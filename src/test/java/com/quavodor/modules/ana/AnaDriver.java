package com.quavodor.modules.ana;

import android.content.Intent;
import android.view.View;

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

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;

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
        return ask(text, subjectId, chapterId, null);
    }

    /** The same with a picture, sent as the ask screen sends it. */
    static int ask(String text, int subjectId, int chapterId, File image) {
        HashMap<String, File> files = new HashMap<>();
        if (image != null) {
            files.put("image[0]", image);
        }
        AddAsnwerData answer = (AddAsnwerData) AppDriver.call(listener -> new AnAManager(new AskAnswerParser(), listener)
                .askQuestion("ANA_ASK_QUESTION", text, files, 45, 21, subjectId, 0, chapterId, "forceAsk"));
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

    /** Whether that page shows a text containing the words. */
    static boolean pageShows(DashboardActivity activity, Class<? extends Fragment> cls, String tabType, String words) {
        Fragment page = page(activity, cls, tabType);
        return page != null && AppDriver.shownText(page.getView(), words) != null;
    }

    /** Picks the subject, then the chapter, on the ask screen's chooser and presses Done. */
    static void chooseSubjectAndChapter(AnaSubjectChapterActivity chooser, int subjectId, int chapterId) {
        pick("subject", chooser.findViewById(R.id.spinnerSubject), item -> ((SubjectData) item).getSubjectId(), subjectId);
        pick("chapter", chooser.findViewById(R.id.spinnerChapter), item -> ((ChapterData) item).getChapterId(), chapterId);
        // The Done button's android:onClick.
        chooser.onDoneClick(null);
    }

    /**
     * Selects the item with that id once the spinner's list has settled: a pick may load the next
     * list more than once (each load resetting that list), as the screens' listeners do under
     * Robolectric.
     */
    static void pick(String what, Spinner spinner, ToIntFunction<Object> id, int wanted) {
        int[] seen = {-1, 0};
        AppDriver.waitUntil(what + " list", () -> {
            int count = spinner.getCount();
            seen[1] = count == seen[0] ? seen[1] + 1 : 0;
            seen[0] = count;
            return count > 1 && seen[1] >= 3;
        });
        for (int i = 0; i < spinner.getCount(); i++) {
            if (id.applyAsInt(spinner.getItemAtPosition(i)) == wanted) {
                spinner.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
