/*
 * Cancels the ongoing live class notification when the job scheduled by FullScreenCallActivity
 * runs, using the "notificationId" extra (0 when absent). It reports failure only when
 * NotificationManager is unavailable, which lets the job's backoff retry it.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class HidePersistentNotificationJob extends Job {

    public static final String TAG = "job_hide_persistent_notification_tag";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        boolean success = false;
        NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            int notificationId = params.getExtras().getInt("notificationId", 0);
            notificationManager.cancel(notificationId);
            success = true;
        }
        return success ? Result.SUCCESS : Result.FAILURE;
    }

}
