package com.quavodor.modules.content;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps of the study jobs through the app's own screens: find a text on screen (the activity or a
 * sheet/dialog it shows) and tap it as a user would.
 */
final class ContentDriver {

    private ContentDriver() {
    }

    /** Signed in, dashboard -> subject -> textbook's chapter sheet -> chapter screen. */
    static ChapterDetailActivity openChapter(String subject, String textbook, String chapter) {
        SubjectDetailActivity subjectScreen = openSubject(subject);
        clickText(subjectScreen, textbook);
        clickText(subjectScreen, chapter);
        return AppDriver.next(subjectScreen, ChapterDetailActivity.class);
    }

    /**
     * Access for the signed-in user, as a test grants it: the app's own free-trial activation call
     * with the app's token (a user's access is otherwise none).
     */
    static void startFreeTrial() {
        String token = new Quavodor().initAccessKey("com.quavodor").initSecretKey("YOUR_SECRET_KEY").getToken();
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).activateFreeTrial("ACTIVATE_FREE_TRIAL", token));
    }

    /** Taps the chapter screen's tab with this title. */
    static void selectTab(FragmentActivity chapter, String title) {
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No tab " + title);
    }

    /** Signed in, dashboard -> subject screen. */
    static SubjectDetailActivity openSubject(String subject) {
        freshDatabase();
        Intent start = AppDriver.signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, start).setup().get();
        clickText(dashboard, com.quavodor.R.id.tvSubjectName, subject);
        return AppDriver.next(dashboard, SubjectDetailActivity.class);
    }

    /**
     * The app keeps its database helper in a static field, which outlives the application of an
     * earlier test in this JVM; dropping it gives this test's app its own new database, as on a
     * fresh install (otherwise chapters cached with an earlier user's access would show).
     */
    static void freshDatabase() {
        try {
            Field field = FrameworkORMDatabaseHelper.class.getDeclaredField("frameworkORMDatabaseHelper");
            field.setAccessible(true);
            FrameworkORMDatabaseHelper helper = (FrameworkORMDatabaseHelper) field.get(null);
            if (helper != null) {
                helper.close();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void clickText(FragmentActivity activity, String text) {
        clickText(activity, 0, text);
    }

    /** Waits until a view (with the id, when not 0) shows the text, then taps it or its clickable parent. */
    static void clickText(FragmentActivity activity, int id, String text) {
        View[] found = new View[1];
        await(activity, "\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> {
            for (View root : roots(activity)) {
                View view = find(root, id, text);
                while (view != null && !view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view != null) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        found[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a view shows the text, then long-presses its nearest parent that takes long presses. */
    static void longClickText(FragmentActivity activity, String text) {
        View[] found = new View[1];
        await(activity, "\"" + text + "\" to long-press", () -> {
            for (View root : roots(activity)) {
                View view = find(root, 0, text);
                while (view != null && !view.isLongClickable()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view != null) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        found[0].performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a view with the id is shown and enabled (in the activity or a sheet), then taps it. */
    static void clickId(FragmentActivity activity, int id) {
        View view = shownView(activity, id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a view with the id is shown and enabled in the activity or a sheet it shows. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shownView(FragmentActivity activity, int id) {
        View[] found = new View[1];
        await(activity, "view " + activity.getResources().getResourceEntryName(id), () -> {
            for (View root : roots(activity)) {
                View view = root.findViewById(id);
                if (view != null && view.isShown() && view.isEnabled()) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** Taps the view showing `button` in the list row that shows `row`. */
    static void clickInRow(FragmentActivity activity, String row, String button) {
        View[] found = new View[1];
        await(activity, "\"" + button + "\" in the row of \"" + row + "\"", () -> {
            for (View root : roots(activity)) {
                View view = find(root, 0, row);
                while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view != null) {
                    found[0] = find(view, 0, button);
                    return found[0] != null;
                }
            }
            return false;
        });
        found[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    /** AppDriver.waitUntil, telling on time-out which texts the screen shows. */
    static void await(FragmentActivity activity, String what, BooleanSupplier condition) {
        try {
            AppDriver.waitUntil(what, condition);
        } catch (AssertionError e) {
            StringBuilder texts = new StringBuilder();
            for (View root : roots(activity)) {
                texts(root, texts);
            }
            throw new AssertionError(e.getMessage() + "; the screen shows:" + texts, e);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static boolean showsView(FragmentActivity activity, int id) {
        for (View root : roots(activity)) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    static boolean showsText(FragmentActivity activity, String text) {
        for (View root : roots(activity)) {
            if (find(root, 0, text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The activity's window and the windows of the dialogs its fragments show. */
    static List<View> roots(FragmentActivity activity) {
        List<View> roots = new ArrayList<>();
        addDialogs(activity.getSupportFragmentManager(), roots);
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static void addDialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    private static View find(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            // A chip draws its text itself rather than holding it as the TextView's text.
            CharSequence shown = view instanceof Chip ? ((Chip) view).getChipText() : ((TextView) view).getText();
            if (text.contentEquals(shown)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), id, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
