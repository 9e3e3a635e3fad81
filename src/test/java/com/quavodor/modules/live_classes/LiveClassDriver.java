package com.quavodor.modules.live_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.table.TableUtils;
import com.quavodor.AppDriver;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.product.model.data.ProductAccessData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.sql.SQLException;
import java.util.function.Predicate;

/**
 * Steps the live-class tests share: the subject screen as the dashboard opens it, live-class
 * access as a purchase leaves it in the app's database, and finding rows of the app's lists.
 */
public final class LiveClassDriver {

    private LiveClassDriver() {
    }

    /**
     * The subject screen, opened with the extras the dashboard's subject card gives it.
     */
    public static SubjectDetailActivity subjectScreen(int subjectId) {
        // A fresh install has no server time and no cached classes yet; Robolectric keeps the
        // time helper and the database helper of an earlier test in this JVM.
        ServerTimerHelper.getInstance().stopTimer();
        try {
            for (Class<?> table : new Class<?>[]{LiveClassData.class, LiveClassProfessor.class, LiveClassSLOData.class}) {
                TableUtils.clearTable(QuavodorApplication.getInstance().getHelper().getConnectionSource(), table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        String courseId = String.valueOf(QuavodorApplication.getInstance().getCourseId());
        Bundle bundle = new Bundle();
        bundle.putSerializable("passedSubject", new ContentManager().getSubjectByCourseAndSubjectId(courseId, String.valueOf(subjectId)));
        bundle.putString("courseId", courseId);
        bundle.putString("subjectId", String.valueOf(subjectId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
    }

    /**
     * The rows a purchase of live classes in these subjects of the current course leaves in the
     * app's database (orderSearch paid_info access with is_live).
     */
    public static void grantLiveAccess(int... subjectIds) {
        try {
            for (int subjectId : subjectIds) {
                ProductAccessData access = new ProductAccessData();
                access.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                access.setCourseId(QuavodorApplication.getInstance().getCourseId());
                access.setSubjectId(subjectId);
                access.setIsLive(1);
                QuavodorApplication.getInstance().getHelper().getProductAccessDao().create(access);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The purchase has run out: its access rows are gone.
     */
    public static void revokeLiveAccess() {
        try {
            QuavodorApplication.getInstance().getHelper().getProductAccessDao().deleteBuilder().delete();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until `from` starts an activity with this action (a custom tab or viewer: ACTION_VIEW,
     * a share: ACTION_CHOOSER); returns the intent.
     */
    public static Intent started(Activity from, String action) {
        Intent[] found = new Intent[1];
        AppDriver.waitUntil(action + " from " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits until the list shows a row of this view type and returns it.
     */
    public static View row(RecyclerView list, int viewType) {
        return row(list, "a row of type " + viewType, position -> list.getAdapter().getItemViewType(position) == viewType, view -> true);
    }

    /**
     * Waits until the list shows a row whose class title (tvClassTitle) is this and returns it.
     */
    public static View rowTitled(RecyclerView list, String title) {
        return row(list, "the row of " + title, position -> true, view -> {
            TextView titleView = view.findViewById(com.quavodor.R.id.tvClassTitle);
            return titleView != null && title.equals(titleView.getText().toString());
        });
    }

    /**
     * The row of this view type the list shows now, or null.
     */
    public static View shownRow(RecyclerView list, int viewType) {
        return find(list, position -> list.getAdapter().getItemViewType(position) == viewType, view -> true);
    }

    private static View row(RecyclerView list, String what, Predicate<Integer> position, Predicate<View> view) {
        View[] found = new View[1];
        AppDriver.waitUntil(what, () -> (found[0] = find(list, position, view)) != null);
        return found[0];
    }

    private static View find(RecyclerView list, Predicate<Integer> position, Predicate<View> view) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (position.test(i)) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && view.test(holder.itemView)) {
                    return holder.itemView;
                }
            }
        }
        return null;
    }
}
