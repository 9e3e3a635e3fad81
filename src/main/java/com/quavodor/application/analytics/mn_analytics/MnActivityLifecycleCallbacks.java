package com.quavodor.application.analytics.mn_analytics;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows which screen is in front so tracking events can name it. Every activity is expected to
 * declare its own android:label in the manifest; the label becomes the screen name. An activity
 * without one is logged and named by its class. Pass-through activities (splash, deep-link
 * routers) implement BypassLabelCheck: they are not checked and do not change the screen name.
 */
public class MnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = MnActivityLifecycleCallbacks.class.getSimpleName();

    /**
     * Marks an activity that needs no label of its own and is not tracked as a screen.
     */
    public interface BypassLabelCheck {
    }

    private static MnActivityLifecycleCallbacks instance;

    private MnActivityLifecycleCallbacks() {
    }

    public static synchronized MnActivityLifecycleCallbacks getInstance() {
        if (instance == null) {
            instance = new MnActivityLifecycleCallbacks();
        }
        return instance;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BypassLabelCheck) {
            return;
        }
        InternalTrackingManager.getInstance().setCurrentScreenName(getScreenLabel(activity));
    }

    /**
     * The activity's own manifest label; the class name when it has none.
     */
    private String getScreenLabel(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            if (info.labelRes != 0) {
                return activity.getString(info.labelRes);
            }
            if (info.nonLocalizedLabel != null) {
                return info.nonLocalizedLabel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Activity not in the manifest: " + activity.getClass().getName(), e);
        }
        Log.w(TAG, "No android:label for " + activity.getClass().getName());
        return activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
