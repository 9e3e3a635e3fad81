/*
 * Turns incoming push data maps into system notifications and app broadcasts.
 * sendPushNotifications parses the numeric event code under "he" and builds an Intent for each
 * code: a store page, a web or deep-link URL, or a relaunch of the app. Several paths end in
 * sendNotification, which wraps the Intent in a PendingIntent, posts it on the normal channel and
 * creates that channel again on each call. Two expert-chat deep links instead go through
 * handleSpacialNotifications, which either posts after a two-second delay alongside a broadcast or
 * only broadcasts. The static channel helpers and deleteAllNotificationChannels act only on
 * Android 8.0 and later and need no instance.
 */
package com.quavodor.application.fcm_push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.quavodor.R;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;

import java.util.List;
import java.util.Map;

public class FCMNotificationHandling {

    /**
     * Codes matched against the integer parsed from the "he" value; for example "2" selects the
     * store-page branch.
     */
    public interface GCMConstants {
        int APP_OPEN_EVENT = 0;
        int APP_CONSUMABLE_EVENT = 1;
        int PLAY_STORE_CONSUMABLE_EVENT = 2;
        int WEB_CONSUMABLE_EVENT = 3;
    }

    private static final String TAG = "FcmNotificationHandling";
    /**
     * Keys looked up in the push data map.
     */
    private static final String PM = "pm";
    private static final String TITLE = "title";
    private static final String HE = "he";
    private static final String MESSAGE_ID = "messageId";
    private static final String MESSAGE = "message";
    private static final String NT = "nt";
    private static final String OP = "op";
    private static final String ANDROID_URL = "androidURL";


    /**
     * Display names paired with the channel IDs below; the system identifies channels by ID, so
     * changing an ID creates a separate channel rather than altering the existing one.
     */
    public static final String NOTIFICATION_CHANNEL_SILENT = "Quavodor Silent";
    public static final String NOTIFICATION_CHANNEL_NORMAL = "Quavodor Normal";
    public static final String NOTIFICATION_CHANNEL_CALL = "Live Class Call Notification";
    public static final String NOTIFICATION_CHANNEL_SILENT_ID = "pgplus.aakash.digital.notification_silent";
    public static final String NOTIFICATION_CHANNEL_NORMAL_ID = "pgplus.aakash.digital.notification_normal";
    public static final String NOTIFICATION_CHANNEL_CALL_ID = "pgplus.aakash.digital.notification_call";

    /**
     * Supplies the package manager, resources, system services and broadcast sending used by every
     * instance method.
     */
    private Context mContext;

    public FCMNotificationHandling(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Entry point for one push payload; the notification ID comes from "messageId" with 0 as
     * AppUtils.parseInt's fallback, and when two payloads end up with the same ID, notify replaces
     * the earlier notification with the later one.
     */
    public void sendPushNotifications(Map<String, String> bundle) {
        // the value of "he" tells us what the event is
        if (bundle != null && !bundle.containsKey("CMD")) {
            // Nothing is done for a null map, a map holding "CMD", or one lacking "he".
            if (bundle.containsKey(HE)) {
                String event = bundle.get(HE);
                String id = bundle.get(MESSAGE_ID);
                // Integer.parseInt needs the event code to be numeric text; "3" selects
                // WEB_CONSUMABLE_EVENT and "0" selects APP_OPEN_EVENT.
                int eventType = Integer.parseInt(event);
                final String msg = bundle.get(MESSAGE);

                String noti = bundle.get(NT);
                if (!TextUtils.isEmpty(noti) && !TextUtils.isEmpty(id)) {

                }
                Intent intent;
                String url;
                switch (eventType) {
                    case GCMConstants.APP_CONSUMABLE_EVENT:
                        // Reads and upper-cases "op", but no notification is posted for this event
                        // type.
                        String op = bundle.get(OP);
                        if (op != null) {
                            op = op.toUpperCase();
                            switch (op) {
                                case "DS":
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case GCMConstants.PLAY_STORE_CONSUMABLE_EVENT:
                        url = bundle.get(ANDROID_URL);
                        // Without androidURL, the app's own package name is used, so the link
                        // opens this app's own store listing.
                        if (TextUtils.isEmpty(url)) {
                            url = mContext.getPackageName();
                        }

                        try {
                            // The market: scheme needs an installed store app; when no activity
                            // resolves it, the thrown ActivityNotFoundException falls into the
                            // catch, which uses the https details page for the same id instead.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                        } catch (ActivityNotFoundException anfe) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
                        }
                        sendNotification(intent, msg, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        break;
                    case GCMConstants.WEB_CONSUMABLE_EVENT:
                        url = bundle.get(ANDROID_URL);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        MLog.e("Push", "" + url);
                        // The two expert-chat links return false and handle any posting
                        // themselves, so the immediate post happens only for other URLs.
                        if (handleSpacialNotifications(url, intent, bundle)) {
                            sendNotification(intent, msg, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        }

                        break;
                    case GCMConstants.APP_OPEN_EVENT:
                        // makeRestartActivityTask starts the launcher activity in a fresh task and
                        // clears what that task held, so a tap reopens the app from its start
                        // screen.
                        intent = Intent.makeRestartActivityTask(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent());
                        sendNotification(intent, msg, bundle.get(TITLE), AppUtils.parseInt(bundle.get(MESSAGE_ID), 0));
                        break;
                    default:

                        break;
                }
            }
        }
    }

    /**
     * Returns true when the caller should post the notification itself, and false for the two
     * expert-chat links, which this method handles. Matching uses contains, so the marker may
     * appear anywhere in the URL.
     */
    private boolean handleSpacialNotifications(final String webUrl, final Intent finalIntent, final Map<String, String> pushBundle) {
        if (webUrl.contains("mndoubts://expert_chat_confirmation")) {
            // Waits 2000 ms on the main thread, then sends the connection broadcast before posting
            // the notification with the intent the caller already built.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    notifyToExpertActivity(webUrl, AppUtils.parseInt(pushBundle.get(MESSAGE_ID), 0));


                    sendNotification(finalIntent, pushBundle.get(MESSAGE), pushBundle.get(TITLE), AppUtils.parseInt(pushBundle.get(MESSAGE_ID), 0));
                }
            }, 2 * 1000);

            return false;
        } else if (webUrl.contains("mndoubts://expert_chat_end")) {
            // Explicit intent aimed at AppNotificationBridgeBroadcastReceiver; the permission
            // argument limits delivery to receivers holding that permission, and no notification
            // is posted for this link.
            final Intent expertEndIntent = new Intent("pgplus.aakash.digital.ACTION_CHAT_ENDED");
            expertEndIntent.setClass(mContext, AppNotificationBridgeBroadcastReceiver.class);
            expertEndIntent.setData(Uri.parse(webUrl));
            mContext.sendBroadcast(expertEndIntent, "pgplus.aakash.digital.permission.NOTIFICATION_CALL_BACK");
            return false;
        } else
            return true;
    }

    /**
     * Builds the connection broadcast from the link's query parameters. e_user_id becomes userId
     * with a fixed suffix appended, e_question_id becomes questionId, and e_chat_time is parsed
     * into chatEndTime with 0 as fallback. For example,
     * "?e_user_id=42&e_question_id=7&e_chat_time=300" gives userId "42" plus the suffix,
     * questionId "7", and chatEndTime parsed from "300". A link with no host sends nothing, and
     * the implicit broadcast carries no permission requirement.
     */
    private void notifyToExpertActivity(String webUrl, int notificationId) {
        Uri uri = Uri.parse(webUrl);
        if (uri.getHost() != null) {
            Intent expertIntent = new Intent();
            Bundle bundle = new Bundle();
            String expertId = uri.getQueryParameter("e_user_id");
            String questionId = uri.getQueryParameter("e_question_id");
            String chatEndTime = uri.getQueryParameter("e_chat_time");
            bundle.putString("userId", expertId + "@expert-chat.example");
            bundle.putString("questionId", questionId);
            bundle.putInt("notificationId", notificationId);
            bundle.putInt("chatEndTime", AppUtils.parseInt(chatEndTime, 0));
            expertIntent.putExtras(bundle);
            expertIntent.setAction("action_connected_with_expert");
            mContext.sendBroadcast(expertIntent);
        }
    }

    /**
     * Posts one notification that opens the given intent when tapped and dismisses itself
     * afterwards.
     */
    private void sendNotification(Intent intent, String msg, String title, int notificationId) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A timestamp action makes each intent unequal under Intent.filterEquals, so
        // PendingIntents for different pushes are not merged; intents that already carry an
        // action, such as ACTION_VIEW, keep it.
        if (intent.getAction() == null) {
            String s = Long.toString(System.currentTimeMillis());
            intent.setAction(s);
        }
        // The cast keeps only the low 32 bits of the millisecond time and may be negative; the
        // value only has to differ between calls so FLAG_UPDATE_CURRENT does not rewrite an
        // earlier notification's PendingIntent.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A missing title falls back to the app name.
        if (title == null) {
            title = mContext.getString(R.string.app_name);
        }
        NotificationCompat.Builder notificationBuilder;
        // On Android 8.0 and later, a notification shows only if this channel ID exists, which is
        // why the channel is created just before notify.
        notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_NORMAL_ID);

        notificationBuilder
                .setSmallIcon(getNotificationIcon(notificationBuilder))
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(contentIntent);

        // The builder keeps the last color set, so this resource color replaces the one set inside
        // getNotificationIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = mContext.getResources().getColor(R.color.color_primary_dark);
            notificationBuilder.setColor(color);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not change its sound or lights, so the
        // settings made in setSoundNotificationChannel take effect only when the channel is first
        // created.
        setSoundNotificationChannel(notificationManager, defaultSoundUri);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Creates the channel with NOTIFICATION_CHANNEL_SILENT_ID at high importance; no sound is
     * configured here. Does nothing below Android 8.0 or with a null manager.
     */
    public static void setSilentNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_SILENT_ID, NOTIFICATION_CHANNEL_SILENT, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * A null sound falls back to the default notification tone; does nothing below Android 8.0 or
     * with a null manager.
     */
    public static void setSoundNotificationChannel(NotificationManager notificationManager, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NORMAL_ID, NOTIFICATION_CHANNEL_NORMAL, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notificationChannel.setSound(sound, audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Like the normal channel, but the sound is tagged with ringtone usage and music content type,
     * so the system treats it as a call tone.
     */
    public static void setCallNotificationChannel(NotificationManager notificationManager, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_CALL_ID, NOTIFICATION_CHANNEL_CALL, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notificationChannel.setSound(sound, audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Picks the small icon and, from Lollipop on, also tints the builder; sendNotification later
     * replaces that color.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(0xff159f85);
            return R.drawable.notification;
        } else {
            return R.drawable.ic16_notification;
        }
    }

    /**
     * Deletes each channel this app has registered; the normal channel is created again on the
     * next sendNotification call.
     */
    public static void deleteAllNotificationChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
            for (int i = 0; notificationChannels != null && i < notificationChannels.size(); i++) {
                notificationManager.deleteNotificationChannel(notificationChannels.get(i).getId());
            }

        }
    }
}
