// Stand-in for the WebEngage SDK (com.webengage.sdk.android.callbacks.PushNotificationCallbacks):
// the stages of a campaign push the app is told about.
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;

public interface PushNotificationCallbacks {

    /**
     * Runs when a push arrives, before it is shown. Returns the data to go on with; clearing
     * shouldRender stops it from being shown.
     */
    PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationShown(Context context, PushNotificationData pushNotificationData);

    /**
     * Returns true if the app handled the tap itself; otherwise the tap only opens the app.
     */
    boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData);

    /**
     * Returns true if the app handled the tap on the action button with the given id.
     */
    boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String actionId);
}
