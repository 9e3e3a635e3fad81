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
        TextView[] found = new TextView[1];
        AppDriver.waitUntil("'" + text + "' shown", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown list whose adapter is of the given class; returns it. */
    static RecyclerView list(Activity activity, Class<? extends RecyclerView.Adapter> adapter) {
        RecyclerView[] found = new RecyclerView[1];
        AppDriver.waitUntil(adapter.getSimpleName() + " shown",
                () -> (found[0] = findList(activity.getWindow().getDecorView(), adapter)) != null && found[0].getChildCount() > 0);
        return found[0];
    }

    private static RecyclerView findList(View view, Class<? extends RecyclerView.Adapter> adapter) {
        if (view instanceof RecyclerView && view.isShown() && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view around the text that handles clicks (its card). */
    static void clickCardOf(TextView text) {
        View view = text;
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
