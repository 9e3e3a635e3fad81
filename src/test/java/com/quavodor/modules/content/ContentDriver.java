/*
 * Finds and taps what the user would see, across the activity's window and every showing dialog of
 * its fragments, waiting through AppDriver.waitUntil until a match appears. Each finder walks the
 * view tree depth first and ignores views that are not VISIBLE. roots() lists dialog windows
 * before the activity's own, so a sheet's match wins over the screen below it. Taps climb from the
 * matched view to the nearest parent that handles the tap, then idle the main looper so the tap's
 * effects run before the next step. On time-out, the error lists every text the screen shows.
 */
package com.quavodor.modules.content;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Steps of the study jobs through the app's own screens: find what the screen (or a sheet it shows)
 * displays and tap it as a user would.
 */
final class ContentDriver {

    private ContentDriver() {
    }

    /** Signed in (with a free trial when `access`), dashboard -> subject -> chapter sheet -> chapter. */
    static ChapterDetailActivity openChapter(String chapter, boolean access) {
        // Every route signs in first, inside openSubject, and the free trial is only started after
        // that.
        SubjectDetailActivity subject = openSubject();
        if (access) {
            startFreeTrial();
        }
        // The textbook opens a sheet listing its chapters; the chapter name is then found in that
        // sheet first, since dialogs are searched before the screen.
        clickText(subject, "Anatomy Essentials");
        clickText(subject, chapter);
        return AppDriver.next(subject, ChapterDetailActivity.class);
    }

    /** Signed in, dashboard -> the Anatomy subject. */
    static SubjectDetailActivity openSubject() {
        // The intent returned by signIn starts the dashboard.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AppDriver.signIn()).setup().get();
        // Matches only the subject-name view, so other views showing the same word are not tapped.
        click(dashboard, "Anatomy", root -> textView(root, R.id.tvSubjectName, "Anatomy"));
        return AppDriver.next(dashboard, SubjectDetailActivity.class);
    }

    /**
     * Access as a test grants it: the app's own free-trial activation call with the app's token
     * (a new user has no access).
     */
    static void startFreeTrial() {
        // The token is built the way the app builds it, then the activation call is made through
        // AppDriver.call, which supplies its listener.
        String token = new Quavodor().initAccessKey("com.quavodor").initSecretKey("YOUR_SECRET_KEY").getToken();
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).activateFreeTrial("ACTIVATE_FREE_TRIAL", token));
    }

    static void selectTab(FragmentActivity chapter, String title) {
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Exact title match; contentEquals lets the tab's CharSequence compare with the
            // String.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                // Idles the main looper so the selected tab's content is set up before the caller
                // looks for it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Tabs are looked up once, with no waiting, so the tab layout must already hold its tabs.
        throw new AssertionError("No tab " + title);
    }

    /** Taps the text (or the nearest parent that takes taps). */
    static void clickText(FragmentActivity activity, String text) {
        // Id 0 lets a text view with any id match.
        click(activity, text, root -> textView(root, 0, text));
    }

    /** Taps the view with the id once it is shown and enabled. */
    static void clickId(FragmentActivity activity, int id) {
        // No parent climbing here: the view with the id is itself clicked, after waiting until it
        // is shown and enabled.
        View view = shownView(activity, id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view showing `button` in the list row that shows `row`. */
    static void clickInRow(FragmentActivity activity, String row, String button) {
        click(activity, button + " of " + row, root -> {
            View item = textView(root, 0, row);
            // Climbs from the row's text to the direct child of the RecyclerView, which is the row
            // itself, so the button is only looked for inside that row. For example, it taps the
            // Take Test of Upper Limb: Chapter Test 1 and not that of another test row.
            while (item != null && !(item.getParent() instanceof RecyclerView)) {
                item = item.getParent() instanceof View ? (View) item.getParent() : null;
            }
            // No row yet gives null, which makes await keep waiting.
            return item == null ? null : textView(item, 0, button);
        });
    }

    static void longClickText(FragmentActivity activity, String text) {
        View view = await(activity, "long press " + text, root -> {
            View hit = textView(root, 0, text);
            // Climbs to the nearest long-clickable parent; finding none gives null and the wait
            // goes on.
            while (hit != null && !hit.isLongClickable()) {
                hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
            }
            return hit;
        });
        view.performLongClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T shownView(FragmentActivity activity, int id) {
        // The id's resource entry name serves as the description in the time-out message.
        return (T) await(activity, activity.getResources().getResourceEntryName(id), root -> {
            View view = root.findViewById(id);
            // A view that is present but hidden or disabled counts as not found yet.
            return view != null && view.isShown() && view.isEnabled() ? view : null;
        });
    }

    /**
     * showsText, showsView and showsHtml check once and never wait.
     */
    static boolean showsText(FragmentActivity activity, String text) {
        return first(activity, root -> textView(root, 0, text)) != null;
    }

    static boolean showsView(FragmentActivity activity, int id) {
        return first(activity, root -> {
            View view = root.findViewById(id);
            return view != null && view.isShown() ? view : null;
        }) != null;
    }

    /** True when a web view of the screen has loaded a page containing the text. */
    static boolean showsHtml(FragmentActivity activity, String text) {
        return first(activity, root -> webView(root, text)) != null;
    }

    /** The option letters of the topmost question shown: a sheet's before the screen's. */
    static String optionLetters(FragmentActivity activity) {
        // Returns the whole window root that holds a shown option A button. Since roots lists
        // dialogs first, a sheet's options are read before the screen's.
        return AppDriver.optionLetters(await(activity, "options", root -> {
            View option = root.findViewById(R.id.btnOptionA);
            return option != null && option.isShown() ? root : null;
        }));
    }

    /** Waits until a view shows the text; on time-out tells which texts the screen shows. */
    static void awaitText(FragmentActivity activity, String text) {
        await(activity, text, root -> textView(root, 0, text));
    }

    static void awaitHtml(FragmentActivity activity, String text) {
        await(activity, "page with " + text, root -> webView(root, text));
    }

    private static void click(FragmentActivity activity, String what, Function<View, View> finder) {
        View view = await(activity, what, root -> {
            View hit = finder.apply(root);
            // A CompoundButton takes the tap itself even without a click listener, so the climb
            // stops there too. Climbing past the top gives null, which keeps the wait going.
            while (hit != null && !hit.hasOnClickListeners() && !(hit instanceof CompoundButton)) {
                hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
            }
            return hit;
        });
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View await(FragmentActivity activity, String what, Function<View, View> finder) {
        // A one-element array is used because the lambda cannot assign a local variable; it keeps
        // the match from the last poll.
        View[] found = new View[1];
        try {
            // The finder runs again on each poll, so a screen that changes while waiting is
            // searched afresh.
            AppDriver.waitUntil(what, () -> (found[0] = first(activity, finder)) != null);
        } catch (AssertionError e) {
            StringBuilder texts = new StringBuilder();
            for (View root : roots(activity)) {
                texts(root, texts);
            }
            // Appends every visible text of all roots, as in "…; the screen shows: [Upper Limb]
            // [NOTES]", and keeps the original error as the cause.
            throw new AssertionError(e.getMessage() + "; the screen shows:" + texts, e);
        }
        return found[0];
    }

    private static View first(FragmentActivity activity, Function<View, View> finder) {
        // Roots are read anew on each call, so dialogs shown or dismissed since the last poll are
        // taken into account.
        for (View root : roots(activity)) {
            View hit = finder.apply(root);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The activity's window and the windows of the dialogs (sheets) its fragments show. */
    private static List<View> roots(FragmentActivity activity) {
        List<View> roots = new ArrayList<>();
        // Dialogs go first, so finders prefer a sheet over the screen under it.
        addDialogs(activity.getSupportFragmentManager(), roots);
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static void addDialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                // Only dialogs that exist and are showing count; a dismissed sheet is skipped.
                if (dialog != null && dialog.isShowing()) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            // Child fragments are looked at only for added fragments, since a fragment that is not
            // attached has no usable child fragment manager.
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    /** A shown text view (with the id, when not 0) whose text is `text`; a chip draws its own text. */
    private static View textView(View view, int id, String text) {
        // A Chip's text is read from getChipText rather than getText.
        return search(view, v -> v instanceof TextView && (id == 0 || v.getId() == id)
                && text.contentEquals(v instanceof Chip ? ((Chip) v).getChipText() : ((TextView) v).getText()));
    }

    private static View webView(View view, String text) {
        // Only pages loaded through loadDataWithBaseURL are seen, and only the last one per web
        // view.
        return search(view, v -> v instanceof WebView && Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains(text));
    }

    private static View search(View view, java.util.function.Predicate<View> wanted) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so a VISIBLE view under a
        // hidden parent is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Pre-order: a matching parent wins over its children, and earlier children win over later
        // ones.
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = search(((ViewGroup) view).getChildAt(i), wanted);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so the list in the error stays readable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
