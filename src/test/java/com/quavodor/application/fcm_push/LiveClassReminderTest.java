package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmReceiver;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.webengage.sdk.android.WebEngage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Job 40: the live-class call. A campaign push reaches the app through WebEngage, a job rings the
 * student at class time, and the call screen takes them in or leaves a notification to join from.
 * The device clock is set to the real time, as on a phone; the system's part (alarms, starting
 * the job's service, the work of JobIntentService) is run here as the system would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassReminderTest {

    private static final String TITLE = "Cardiac cycle revision";
    private static boolean pushCallbacksRegistered;

    @Test
    public void reminderRingsAtClassTimeAndTakesTheStudentIn() {
        AppDriver.signIn();
        long now = setDeviceClock(Instant.now().toEpochMilli());
        receivePush(reminder(now + 60_000, now + 90 * 60_000));
        assertNull(notification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID));

        setDeviceClock(now + 64_000);
        runDueJobs();
        Notification call = awaitNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        FullScreenCallActivity ringing = Robolectric.buildActivity(FullScreenCallActivity.class,
                Shadows.shadowOf(call.fullScreenIntent).getSavedIntent()).setup().get();
        assertEquals(TITLE, ((TextView) ringing.findViewById(R.id.tvClassTitle)).getText().toString());

        ringing.findViewById(R.id.accept_button).performClick();
        RedirectToLiveClassActivity redirect = AppDriver.next(ringing, RedirectToLiveClassActivity.class);
        Intent classroom = Shadows.shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, classroom.getAction());
        assertEquals(streamUrl(), classroom.getDataString());
    }

    /** Mute leaves a notification to join from, which a job takes away once the class is over. */
    @Test
    public void muteLeavesAJoinNotificationUntilTheClassEnds() {
        AppDriver.signIn();
        long now = setDeviceClock(Instant.now().toEpochMilli());
        receivePush(reminder(now - 60_000, now + 10 * 60_000));
        runDueJobs();
        Notification call = awaitNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        FullScreenCallActivity ringing = Robolectric.buildActivity(FullScreenCallActivity.class,
                Shadows.shadowOf(call.fullScreenIntent).getSavedIntent()).setup().get();

        ringing.findViewById(R.id.tvMute).performClick();
        assertTrue(ringing.isFinishing());
        Notification join = runNotificationWork(ringing.getIntent());
        Intent opens = Shadows.shadowOf(join.contentIntent).getSavedIntent();
        assertEquals(RedirectToLiveClassActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(streamUrl(), opens.getStringExtra("liveClassStreamUrl"));

        setDeviceClock(now + 10 * 60_000 + 4_000);
        runDueJobs();
        AppDriver.waitUntil("the join notification taken away", () -> notification(FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID) == null);
    }

    /** Dismissing the call from its notification ends the ringing call but keeps a way to join. */
    @Test
    public void dismissingTheCallKeepsAJoinNotification() {
        AppDriver.signIn();
        long now = setDeviceClock(Instant.now().toEpochMilli());
        receivePush(reminder(now - 60_000, now + 10 * 60_000));
        runDueJobs();
        Notification call = awaitNotification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID);
        assertEquals("Dismiss", call.actions[0].title.toString());

        Intent dismiss = Shadows.shadowOf(call.actions[0].actionIntent).getSavedIntent();
        new AppNotificationBridgeBroadcastReceiver().onReceive(app(), dismiss);
        assertNull(notification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID));
        Notification join = runNotificationWork(dismiss);
        assertEquals(streamUrl(), Shadows.shadowOf(join.contentIntent).getSavedIntent().getStringExtra("liveClassStreamUrl"));
    }

    /** A class called off by a later push does not ring. */
    @Test
    public void cancelledClassDoesNotRing() {
        AppDriver.signIn();
        long now = setDeviceClock(Instant.now().toEpochMilli());
        receivePush(reminder(now + 60_000, now + 90 * 60_000));
        Map<String, String> cancel = new HashMap<>();
        cancel.put(WebEngage.KEY_SOURCE, WebEngage.SOURCE_WEBENGAGE);
        cancel.put(WebEngage.KEY_TITLE, "Class cancelled");
        cancel.put(WebEngage.KEY_TEXT, TITLE + " will not take place today");
        cancel.put("canceledLiveClassId", "1301");
        receivePush(cancel);

        setDeviceClock(now + 64_000);
        int finishedBefore = finishedCallJobs();
        assertEquals(1, runDueJobs());
        AppDriver.waitUntil("the call job run", () -> finishedCallJobs() > finishedBefore);
        assertNull(notification(FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID));
    }

    // ---- the push

    private static Map<String, String> reminder(long start, long end) {
        Map<String, String> data = new HashMap<>();
        data.put(WebEngage.KEY_SOURCE, WebEngage.SOURCE_WEBENGAGE);
        data.put(WebEngage.KEY_TITLE, "Your live class is starting");
        data.put(WebEngage.KEY_TEXT, TITLE + " with Dr. Arjun Pillai");
        data.put(WebEngage.KEY_EXPERIMENT_ID, "live-class-call");
        data.put("isLiveClassCallNotification", "1");
        data.put("classId", "1301");
        data.put("classTitle", TITLE);
        data.put("chapterName", "Cardiovascular Physiology");
        data.put("subjectName", "Physiology");
        data.put("startTime", serverTime(start));
        data.put("endTime", serverTime(end));
        data.put("liveClassStreamUrl", streamUrl());
        return data;
    }

    /**
     * Hands the push to WebEngage with the app's push callbacks registered, as the app registers
     * them once its FCM token has come (no token is issued under Robolectric).
     */
    private static void receivePush(Map<String, String> data) {
        if (!pushCallbacksRegistered) {
            WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
            pushCallbacksRegistered = true;
        }
        assertTrue(WebEngage.get().receive(app(), data));
    }

    private static String streamUrl() {
        return "https://www.learnhub.example/classroom/1301/" + QuavodorApplication.getInstance().getLoggedInUserId();
    }

    private static String serverTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        return format.format(new Date(millis));
    }

    // ---- the system's part

    private static long setDeviceClock(long millis) {
        SystemClock.setCurrentTimeMillis(millis);
        return millis;
    }

    /**
     * Delivers the job alarms that are due to android-job's receiver and runs the service it
     * starts; returns how many were delivered.
     */
    private static int runDueJobs() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        int delivered = 0;
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.triggerAtTime <= now(alarm.type)) {
            alarms.getNextScheduledAlarm();
            new PlatformAlarmReceiver().onReceive(app(), Shadows.shadowOf(alarm.operation).getSavedIntent());
            delivered++;
        }
        Intent service;
        while ((service = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (PlatformAlarmServiceExact.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(PlatformAlarmServiceExact.class, service).create().startCommand(0, 1);
            }
        }
        return delivered;
    }

    private static int finishedCallJobs() {
        int finished = 0;
        for (Job job : JobManager.instance().getAllJobsForTag(TriggerScheduledNotificationJob.TAG)) {
            finished += job.isFinished() ? 1 : 0;
        }
        return finished;
    }

    private static long now(int alarmType) {
        return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP
                // The wall clock of a Robolectric device moves with its uptime.
                ? SystemClock.uptimeMillis() : SystemClock.elapsedRealtime();
    }

    /**
     * Checks that the app enqueued NotificationIntentService's work, then does that work as
     * JobIntentService would, with the extras given; returns the notification it posts.
     */
    private static Notification runNotificationWork(Intent from) {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean enqueued = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            enqueued |= NotificationIntentService.class.getName().equals(job.getService().getClassName());
        }
        assertTrue(enqueued);
        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class).create().get();
        service.onHandleWork(new Intent(app(), NotificationIntentService.class).putExtras(from.getExtras()));
        return awaitNotification(FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID);
    }

    private static Notification awaitNotification(int id) {
        AppDriver.waitUntil("notification " + id, () -> notification(id) != null);
        return notification(id);
    }

    private static Notification notification(int id) {
        return Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
