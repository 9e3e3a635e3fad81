/*
 * Job run by the android-job scheduler at the time set through scheduleJob, which posts one of two
 * kinds of notification chosen by the NOTIFICATION_TYPE extra. For SIMPLE, the extras become a
 * Bundle and anything past endTimeInMillis is dropped. An optional image is then loaded with Glide
 * on the UI thread, and handleImageNotifications posts a big-picture or big-text notification. For
 * FULL_SCREEN, sendFullScreenCallNotification skips classes matching the cancelled id in
 * SharedPrefUtils or already ended. It then posts a call-style notification with a full-screen
 * intent and Dismiss and enter actions under FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;

import java.util.concurrent.TimeUnit;

public class TriggerScheduledNotificationJob extends Job {
    /**
     * Tag given to JobRequest.Builder when scheduling this job.
     */
    public static final String TAG = "job_trigger_scheduled_notification_tag";
    /**
     * Extras key holding one of the NOTIFICATION values; onRunJob reads it with -1 as the default.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

    public interface NOTIFICATION {
        int SIMPLE = 1;
        int FULL_SCREEN = 2;
    }

    @Override
    protected Result onRunJob(Params params) {
        PersistableBundleCompat extras = params.getExtras();
        // A missing type gives -1 and FAILURE. An unlisted value such as 3 matches no case, leaves
        // success true and returns SUCCESS without posting anything.
        int type = extras.getInt(NOTIFICATION_TYPE, -1);
        boolean success = true;
        switch (type) {
            case NOTIFICATION.SIMPLE: {
                handleSimpleNotifications(extras);
                break;
            }
            case NOTIFICATION.FULL_SCREEN: {
                sendFullScreenCallNotification(extras);
                break;
            }

            case -1:
                success = false;
        }
        return success ? Result.SUCCESS : Result.FAILURE;
    }


    /**
     * endTimeInMillis defaults to 0 when absent, so a bundle without an end time, or with one
     * already passed, posts nothing.
     */
    private void handleSimpleNotifications(PersistableBundleCompat extras) {
        Bundle notificationBundle = AppUtils.convertPersistableBundleIntoBundle(extras);
        long endTimeInMillis = notificationBundle.getLong("endTimeInMillis");
        if (endTimeInMillis == 0 || System.currentTimeMillis() > endTimeInMillis)
            return;
        if (notificationBundle.containsKey("imageUrl")) {
            String imageUrl = notificationBundle.getString("imageUrl");
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide's into() has to be called on the main thread, while a Job runs on a
                // background thread, so the load is posted to the UI thread.
                QuavodorApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(imageUrl);
                        Glide.with(QuavodorApplication.getInstance().getApplicationContext())
                                .asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                handleImageNotifications(resource, notificationBundle);
                            }

                            // A failed image load still posts the notification, in text style.
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                handleImageNotifications(null, notificationBundle);
                            }
                        });
                    }
                });
            } else {
                handleImageNotifications(null, notificationBundle);
            }
        } else {
            handleImageNotifications(null, notificationBundle);
        }
    }

    /**
     * Lollipop and later get the notification drawable; older versions get ic16_notification.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.ic16_notification;
    }

    private void handleImageNotifications(Bitmap imageBitMap, Bundle notificationBundle) {
        String title = notificationBundle.getString("title");
        String message = notificationBundle.getString("message");
        String actionUrl = notificationBundle.getString("actionUrl");
        // Only the string "1" makes the notification ongoing; 0 is the fallback handed to
        // AppUtils.parseInt.
        boolean isOngoing = AppUtils.parseInt(notificationBundle.getString("isOngoing"), 0) == 1;
        long timeoutAfter = AppUtils.parseLong(notificationBundle.getString("timeOutAfter"), -1);
        // Without a notificationId, the current time cut to an int is used as the id, so such
        // notifications do not replace each other.
        int testId = AppUtils.parseInt(notificationBundle.getString("notificationId", "-1"), -1);
        if (testId == -1)
            testId = (int) System.currentTimeMillis();

        //Convert into milliseconds
        if (timeoutAfter != -1) {
            timeoutAfter = timeoutAfter * 60 * 1000;
        }

        Context context = QuavodorApplication.getInstance().getApplicationContext();
        // Without an actionUrl, tapping opens a bare ACTION_VIEW intent that carries no data.
        Intent intent = actionUrl != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)) : new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent.getAction() == null) {
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
        // A time-based request code gives each posted notification its own PendingIntent instead
        // of updating an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        if (title == null) {
            title = context.getString(R.string.app_name);
        }


        // On Android 8 and later, the channel id decides sound and importance; the channel is set
        // up just before notify.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "pgplus.aakash.digital.notification_normal")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);

        // With an image, the picture is shown expanded; otherwise BigTextStyle lets a long message
        // expand.
        if (imageBitMap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitMap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }



        // Ongoing notifications can't be swiped away and are removed only by the timeout, when one
        // was given; others cancel themselves when tapped.
        if (isOngoing) {
            builder.setAutoCancel(false)
                    .setOngoing(true);
            if (timeoutAfter >= 0) {
                builder.setTimeoutAfter(timeoutAfter);
            }
        } else {
            builder.setAutoCancel(true)
                    .setOngoing(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.color_primary_dark));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        FCMNotificationHandling.setSoundNotificationChannel(notificationManager, defaultSoundUri);
        notificationManager.notify(testId, builder.build());
    }


    /**
     * Sends the extras to AppNotificationBridgeBroadcastReceiver when the class has not ended yet.
     */
    private void handleFullScreenNotification(PersistableBundleCompat extras) {
        Intent intent = new Intent("study.aakash.digital.LIVE_CLASS_STARTED");
        intent.setClass(QuavodorApplication.getInstance().getApplicationContext(), AppNotificationBridgeBroadcastReceiver.class);
        Bundle notificationBundle = AppUtils.convertPersistableBundleIntoBundle(extras);
        intent.putExtras(notificationBundle);

        long startTimeInMillis = notificationBundle.getLong("startTimeInMillis");
        long endTimeInMillis = notificationBundle.getLong("endTimeInMillis");


        if (endTimeInMillis == 0 || System.currentTimeMillis() >= endTimeInMillis)
            return;


        // Because a permission is passed with the broadcast, only receivers that hold that
        // permission get it.
        QuavodorApplication.getInstance()
                .getApplicationContext()
                .sendBroadcast(intent, "pgplus.aakash.digital.permission.NOTIFICATION_CALL_BACK");
    }



    /**
     * -1 in preferences means no class is cancelled. A missing classId never matches, and an
     * unparseable one is compared as 0. For example, a stored 42 and a classId of "42" give true.
     */
    private boolean isLiveClassCanceled(Bundle notificationBundle) {
        int cancelledId = SharedPrefUtils.getCanceledLiveClassId();

        if (cancelledId == -1)
            return false;

        String classId = notificationBundle.getString("classId");
        if (TextUtils.isEmpty(classId))
            return false;

        if (cancelledId == Utils.parseInt(classId, 0)) {
            return true;
        }
        return false;
    }

    private void sendFullScreenCallNotification(PersistableBundleCompat extras) {
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        Bundle notificationBundle = AppUtils.convertPersistableBundleIntoBundle(extras);
        if (isLiveClassCanceled(notificationBundle)) {
            return;
        }

        long startTimeInMillis = notificationBundle.getLong("startTimeInMillis");
        long endTimeInMillis = notificationBundle.getLong("endTimeInMillis");


        // Uses >= where the simple path uses >, so a call notification is also skipped at the
        // exact end millisecond.
        if (endTimeInMillis == 0 || System.currentTimeMillis() >= endTimeInMillis)
            return;

        String subTitle = notificationBundle.getString("NotificationSubTitle", "");
        // These getString defaults also cover keys mapped to null.
        String title = notificationBundle.getString("NotificationTitle", "PG Plus");

        String actionButtonText = notificationBundle.getString("NotificationActionButtonText", "Enter Class");

        // One request code serves both the activity and the broadcast PendingIntent; they are
        // different kinds, so they do not collide.
        int requestCode = (int) System.currentTimeMillis();

        // Opens FullScreenCallActivity and serves both as the tap action and as the full-screen
        // intent shown over the lock screen.
        PendingIntent dismissIntent = PendingIntent.getActivity(context, requestCode,
                getCallScreenIntent(notificationBundle, FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID), PendingIntent.FLAG_UPDATE_CURRENT);

        // Dismiss goes to the broadcast receiver and carries the id the notification is posted
        // under, together with all the class extras.
        Intent callDismissIntent = new Intent("DISMISS_CALL_NOTIFICATION");
        callDismissIntent.setClass(context, AppNotificationBridgeBroadcastReceiver.class);

        // FULL_SCREEN_NOTIFICATION_ID is also the id passed to notify, so a new call notification
        // replaces the previous one.
        callDismissIntent.putExtra("notificationId", FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        callDismissIntent.putExtras(notificationBundle);

        PendingIntent callDismissPendingIntent = PendingIntent.getBroadcast(context, requestCode, callDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentForEnterClass = getCallScreenIntent(notificationBundle, FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        intentForEnterClass.putExtra("enterClass", true);

        // The +234 offset keeps this activity PendingIntent apart from the one above, which has
        // the same target; otherwise FLAG_UPDATE_CURRENT could merge them and share the enterClass
        // extra.
        PendingIntent enterClassIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() + 234, intentForEnterClass, PendingIntent.FLAG_UPDATE_CURRENT);


        // Uses the user's ringtone so the notification sounds like a call, and falls back to the
        // notification sound when no ringtone is set.
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        if (defaultSoundUri == null) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (title == null) {
            title = context.getString(R.string.app_name);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Call channel, set up by setCallNotificationChannel before notify.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "pgplus.aakash.digital.notification_call");
        builder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(subTitle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subTitle))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTimeoutAfter(getLeftTimeMSForWaiting(notificationBundle.getLong("endTimeInMillis")))
                .setContentIntent(dismissIntent)
                .setFullScreenIntent(dismissIntent, true);

        builder.addAction(R.drawable.ic_close_black_24dp, "Dismiss", callDismissPendingIntent);
        builder.addAction(R.drawable.ic_check_black_24dp, actionButtonText, enterClassIntent);

        FCMNotificationHandling.setCallNotificationChannel(notificationManager, defaultSoundUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.color_primary_dark));
        }

        // A fixed id means a newer call notification replaces the one already shown.
        notificationManager.notify(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID, builder.build());
    }

    /**
     * Milliseconds until endTimeInMillis, clamped to 0; an end time already 1000 ms in the past
     * gives 0, not -1000.
     */
    private long getLeftTimeMSForWaiting(long endTimeInMillis) {
        long leftTime = endTimeInMillis - System.currentTimeMillis();
        if (leftTime <= 0)
            leftTime = 0;
        return leftTime;
    }

    private Intent getCallScreenIntent(Bundle notificationBundle, int notificationId) {
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        Intent fullScreenCallIntent = new Intent(context, FullScreenCallActivity.class);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
        // replaces any existing task of that activity.
        fullScreenCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (notificationBundle != null) {
            fullScreenCallIntent.putExtras(notificationBundle);
        }
        fullScreenCallIntent.putExtra("notificationId", notificationId);
        // An Intent built from a class has no action, so a timestamp action is always set. That
        // makes each intent differ for PendingIntent matching, so extras from one notification are
        // not reused by another.
        if (fullScreenCallIntent.getAction() == null) {
            fullScreenCallIntent.setAction(Long.toString(System.currentTimeMillis()));
        }
        return fullScreenCallIntent;
    }


    /**
     * Returns the job id from schedule(). The value is handed to android-job's setExact, which
     * runs the job that many milliseconds after scheduling. Retries back off exponentially from 5
     * seconds.
     */
    public static int scheduleJob(PersistableBundleCompat persistableBundle, long exactDeliveryTimeInMillis) {
        return new JobRequest.Builder(TAG)
                .setBackoffCriteria(TimeUnit.SECONDS.toMillis(5), JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(persistableBundle)
                .setExact(exactDeliveryTimeInMillis)
                .build()
                .schedule();
    }

}
