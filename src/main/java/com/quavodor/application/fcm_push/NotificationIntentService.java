/*
 * Posts the ongoing notification that remains after the full-screen live class screen is
 * dismissed, doing the work off the main thread as a JobIntentService. enqueueWork copies the
 * caller's extras into an intent. onHandleWork computes a timeout from "endTimeInMillis" and
 * builds a notification whose tap opens RedirectToLiveClassActivity with those same extras. It
 * uses FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID, the id that
 * HidePersistentNotificationJob cancels.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.quavodor.R;

public class NotificationIntentService extends JobIntentService {

    String TAG = "NotificationIntentService";

    final Handler mHandler = new Handler();
    /**
     * JobIntentService expects one fixed job id per service class, so every enqueue uses this
     * value.
     */
    static final int JOB_ID = 25398;

    public static void enqueueWork(Context context, Bundle bundle) {
        Intent work = new Intent(context, NotificationIntentService.class);
        // A null bundle still enqueues work, but onHandleWork then posts nothing.
        if (bundle != null) work.putExtras(bundle);
        enqueueWork(context, NotificationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                // Same formula as the activity's job scheduling: time to class end, or 1000 ms
                // when the end is missing or past, plus 3000 ms. Example: a class ending in 2
                // minutes gives a 123000 ms timeout.
                long classEndTime = bundle.getLong("endTimeInMillis", 0);
                long timer;
                if (classEndTime > 0) {
                    timer = classEndTime - System.currentTimeMillis();
                } else {
                    timer = 1000;
                }
                if (timer <= 0) {
                    timer = 1000;
                }
                long delayMills = 3 * 1000;
                long delay = timer + delayMills;
                String descriptionText = bundle.getString("NotificationSubTitle", "");
                // The default applies only when the key is absent; sendNotification also replaces
                // a stored null title with the app name.
                String title = bundle.getString("NotificationTitle", "PG Plus");
                Intent notificationIntent = getNotificationIntent(bundle);
                sendNotification(notificationIntent, descriptionText, title, FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID, delay);
            }
        }
    }

    private Intent getNotificationIntent(Bundle bundle)
    {
        Intent notificationIntent = new Intent(this, RedirectToLiveClassActivity.class);
        notificationIntent.putExtras(bundle);
        // NEW_TASK with CLEAR_TASK makes a tap start a fresh task holding only the redirect
        // activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return notificationIntent;
    }

    private void sendNotification(Intent intent, String descriptionText, String title, int id, long delay) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based action and request code keep this PendingIntent from matching an earlier
        // one. With FLAG_UPDATE_CURRENT, a match would otherwise have its extras replaced.
        if(intent.getAction() == null) intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultNotificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        title = title == null ? getString(R.string.app_name) : title;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "pgplus.aakash.digital.notification_normal");

        // Ongoing and not auto-cancelled, so a tap does not dismiss it. On Android 8.0 and later
        // setTimeoutAfter removes it after the delay, and the scheduled job cancels the same id.
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder)).setContentTitle(title).setContentText(descriptionText)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(defaultNotificationTone)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setTimeoutAfter(delay)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(descriptionText))
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs after getNotificationIcon, so this resource color replaces the color set there.
            mBuilder.setColor(getResources().getColor(R.color.color_primary_dark));
        }

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound channel is prepared before notify so the channel the builder names exists on
        // versions that use channels.
        FCMNotificationHandling.setSoundNotificationChannel(mNotificationManager, defaultNotificationTone);

        mNotificationManager.notify(id, mBuilder.build());
    }

    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        // Android 5.0 and later get a colored icon; older versions use the 16 px icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(Color.parseColor("#FF008F63"));
            return R.drawable.notification;
        } else {
            return R.drawable.ic16_notification;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Shows a toast on the main thread
    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(NotificationIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
