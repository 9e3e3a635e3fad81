package com.quavodor.modules.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.AppDriver;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** The signed-in home screen for the dashboard jobs, and what it shows. */
final class Home {

    private Home() {
    }

    /** Remote config as SplashActivity sets it (the app's defaults), with the given key/value pairs over them. */
    static void remoteConfig(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>(ConfigManager.DEFAULT_CONFIG_MAP);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Task<Void> task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        AppDriver.waitUntil("remote config", task::isComplete);
    }

    static DashboardActivity open(Intent intent) {
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** Waits until a shown text view contains the text; returns it. */
    static TextView text(Activity activity, String text) {
        return (TextView) await(activity, "'" + text + "'", v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** Waits for a shown, filled list whose adapter is of the given class; returns it. */
    static RecyclerView list(Activity activity, Class<? extends RecyclerView.Adapter> adapter) {
        return (RecyclerView) await(activity, adapter.getSimpleName(), v -> v instanceof RecyclerView
                && adapter.isInstance(((RecyclerView) v).getAdapter()) && ((RecyclerView) v).getChildCount() > 0);
    }

    /** Clicks the nearest view around the text that handles clicks (its card). */
    static void clickCardOf(TextView text) {
        View view = text;
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View await(Activity activity, String what, Predicate<View> wanted) {
        View[] found = new View[1];
        AppDriver.waitUntil(what + " shown", () -> (found[0] = find(activity.getWindow().getDecorView(), wanted)) != null);
        return found[0];
    }

    private static View find(View view, Predicate<View> wanted) {
        if (view.isShown() && wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
