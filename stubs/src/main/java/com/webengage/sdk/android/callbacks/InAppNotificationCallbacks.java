// Stand-in for the WebEngage SDK (com.webengage.sdk.android.callbacks.InAppNotificationCallbacks):
// the stages of an in-app message the app is told about.
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.InAppNotificationData;

public interface InAppNotificationCallbacks {

    /**
     * Returns the data to display, possibly changed.
     */
    InAppNotificationData onInAppNotificationPrepared(Context context, InAppNotificationData inAppNotificationData);

    void onInAppNotificationShown(Context context, InAppNotificationData inAppNotificationData);

    /**
     * Returns true if the app handled the click on the action with the given id.
     */
    boolean onInAppNotificationClicked(Context context, InAppNotificationData inAppNotificationData, String actionId);

    void onInAppNotificationDismissed(Context context, InAppNotificationData inAppNotificationData);
}
