/*
 * Receives the WebEngage SDK's in-app notification callbacks. Each of the four callbacks only logs
 * the notification's experiment id under one tag.
 */
package com.quavodor.application.webengage;

import android.content.Context;
import android.util.Log;

import com.webengage.sdk.android.actions.render.InAppNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;

public class InAppNotificationCallbacksImpl implements InAppNotificationCallbacks {

    private static final String TAG = "InAppNotificationCallbacksImpl";

    @Override
    public InAppNotificationData onInAppNotificationPrepared(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification is about to get displayed , Experiment Id : " +inAppNotificationData.getExperimentId() );
        return inAppNotificationData;
    }

    @Override
    public void onInAppNotificationShown(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification shown , Experiment Id : " +inAppNotificationData.getExperimentId() );

    }

    @Override
    public boolean onInAppNotificationClicked(Context context, InAppNotificationData inAppNotificationData, String s) {
        Log.d(TAG, "User clicked notification , Experiment Id : " +inAppNotificationData.getExperimentId() );
        // Always returns false; the click is only logged and this class performs no navigation.
        return false;
    }

    @Override
    public void onInAppNotificationDismissed(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Notification Dismissed , Experiment Id : " +inAppNotificationData.getExperimentId() );

    }
}
