// Stand-in for the WebEngage SDK (com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks):
// watches the app's activities to report taps on campaign pushes, which open the app with the
// push's notification id in the launch intent.
package com.webengage.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WebEngageActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Context applicationContext;

    public WebEngageActivityLifeCycleCallbacks(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * The extra is removed once reported, so resuming the same screen later does not report the
     * tap again. The callbacks get the application context, as the tap may need a new task.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra(WebEngage.EXTRA_NOTIFICATION_ID)) {
            int notificationId = intent.getIntExtra(WebEngage.EXTRA_NOTIFICATION_ID, 0);
            intent.removeExtra(WebEngage.EXTRA_NOTIFICATION_ID);
            WebEngage.get().onPushNotificationTapped(applicationContext, notificationId);
        }
    }

    // Taps are only looked for when a screen comes to the front; the other stages need nothing.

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
