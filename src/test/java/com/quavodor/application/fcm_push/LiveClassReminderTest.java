package com.quavodor.application.fcm_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmReceiver;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.QuavodorJobCreator;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes.LiveClassDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * The live-class call. A campaign push reaches the app through WebEngage, a job rings the
 * student at class time, and the call screen takes them in or leaves a notification to join from.
 * The device clock shows the real time; the system's part (alarms, the job service, the work of
 * JobIntentService) is run here as the system would run it.
 */
@RunWith(AppTestRunner.class)
public class LiveClassReminderTest {

    private static final String TITLE = "Cardiac cycle revision";
    private static final int CALL = FullScreenCallActivity.FULL_SCREEN_NOTIFICATION_ID;
    private static final int JOIN = FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID;
    private long now;

    @Before
    public void signedInPhone() {
        AppDriver.signIn();
        startAsNewProcess();
        now = setDeviceClock(Instant.now().toEpochMilli());
    }

    @Test
    public void reminderRingsAtClassTimeAndTakesTheStudentIn() {
        receivePush(reminder(now + 60_000, now + 90 * 60_000));
        assertNull(notification(CALL));
        FullScreenCallActivity ringing = answer(ring(now + 64_000));
        assertEquals(TITLE, ((TextView) ringing.findViewById(R.id.tvClassTitle)).getText().toString());

        TextView accept = ringing.findViewById(R.id.accept_button);
        assertTrue(accept.isShown() && accept.getBackground() != null);
        assertEquals("Accept", accept.getText().toString());
        accept.performClick();
        RedirectToLiveClassActivity redirect = AppDriver.next(ringing, RedirectToLiveClassActivity.class);
        assertEquals(streamUrl(), LiveClassDriver.started(redirect, Intent.ACTION_VIEW).getDataString());
    }

    /** Mute leaves a notification to join from, which a job takes away once the class is over. */
    @Test
    public void muteLeavesAJoinNotificationUntilTheClassEnds() {
        receivePush(reminder(now - 60_000, now + 10 * 60_000));
        FullScreenCallActivity ringing = answer(ring(now + 5_000));
        ringing.findViewById(R.id.tvMute).performClick();
        assertTrue(ringing.isFinishing());
        Intent opens = Shadows.shadowOf(notificationWork(ringing.getIntent()).contentIntent).getSavedIntent();
        assertEquals(RedirectToLiveClassActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(streamUrl(), opens.getStringExtra("liveClassStreamUrl"));

        setDeviceClock(now + 11 * 60_000);
        runDueJobs();
        AppDriver.waitUntil("the join notification taken away", () -> notification(JOIN) == null);
    }

    /** Dismissing the call from its notification stops it but keeps a way to join. */
    @Test
    public void dismissingTheCallKeepsAJoinNotification() {
        receivePush(reminder(now - 60_000, now + 10 * 60_000));
        Notification call = ring(now + 5_000);
        assertEquals("Dismiss", call.actions[0].title.toString());
        Intent dismiss = Shadows.shadowOf(call.actions[0].actionIntent).getSavedIntent();
        new AppNotificationBridgeBroadcastReceiver().onReceive(app(), dismiss);
        assertNull(notification(CALL));
        assertEquals(streamUrl(), Shadows.shadowOf(notificationWork(dismiss).contentIntent).getSavedIntent().getStringExtra("liveClassStreamUrl"));
    }

    /** A class called off by a later push does not ring. */
    @Test
    public void cancelledClassDoesNotRing() {
        receivePush(reminder(now + 60_000, now + 90 * 60_000));
        Map<String, String> cancel = PushDriver.campaign("Class cancelled", TITLE + " will not take place today");
        cancel.put("canceledLiveClassId", "1301");
        receivePush(cancel);
        setDeviceClock(now + 64_000);
        runDueJobs();
        AppDriver.waitUntil("the call job run", () -> {
            for (Job job : JobManager.instance().getAllJobsForTag(TriggerScheduledNotificationJob.TAG)) {
                return job.isFinished();
            }
            return false;
        });
        assertNull(notification(CALL));
    }

    private static Map<String, String> reminder(long start, long end) {
        Map<String, String> data = PushDriver.campaign("Your live class is starting", TITLE + " with Dr. Arjun Pillai");
        data.put("isLiveClassCallNotification", "1");
        data.put("classId", "1301");
        data.put("classTitle", TITLE);
        SimpleDateFormat serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverTime.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        data.put("startTime", serverTime.format(new Date(start)));
        data.put("endTime", serverTime.format(new Date(end)));
        data.put("liveClassStreamUrl", streamUrl());
        return data;
    }

    private static void receivePush(Map<String, String> data) {
        PushDriver.receive(data);
    }

    private static String streamUrl() {
        return "https://www.learnhub.example/classroom/1301/" + QuavodorApplication.getInstance().getLoggedInUserId();
    }

    /**
     * android-job's JobManager (started in QuavodorApplication.onCreate) and JobIntentService's
     * work enqueuers are process-wide singletons that Robolectric keeps from the first test,
     * bound to its application; each test drops them and starts the JobManager as onCreate does.
     */
    private static void startAsNewProcess() {
        try {
            Field instance = JobManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        JobManager.create(app()).addJobCreator(new QuavodorJobCreator());
    }

    private static long setDeviceClock(long millis) {
        SystemClock.setCurrentTimeMillis(millis);
        return millis;
    }

    /** At this time the call job runs and posts the call notification. */
    private static Notification ring(long at) {
        setDeviceClock(at);
        runDueJobs();
        AppDriver.waitUntil("the call", () -> notification(CALL) != null);
        return notification(CALL);
    }

    /** The call screen, shown full screen over the locked phone. */
    private static FullScreenCallActivity answer(Notification call) {
        Shadows.shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        return Robolectric.buildActivity(FullScreenCallActivity.class, Shadows.shadowOf(call.fullScreenIntent).getSavedIntent()).setup().get();
    }

    /** Delivers the due job alarms to android-job's receiver and runs the service it starts. */
    private static void runDueJobs() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.triggerAtTime <= SystemClock.elapsedRealtime()) {
            alarms.getNextScheduledAlarm();
            new PlatformAlarmReceiver().onReceive(app(), Shadows.shadowOf(alarm.operation).getSavedIntent());
        }
        Intent service;
        while ((service = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (PlatformAlarmServiceExact.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(PlatformAlarmServiceExact.class, service).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Checks the app enqueued NotificationIntentService's work, does that work with these extras
     * as JobIntentService would, and returns the join notification it posts.
     */
    private static Notification notificationWork(Intent from) {
        boolean enqueued = false;
        for (JobInfo job : ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            enqueued |= NotificationIntentService.class.getName().equals(job.getService().getClassName());
        }
        assertTrue(enqueued);
        Robolectric.buildService(NotificationIntentService.class).create().get()
                .onHandleWork(new Intent(app(), NotificationIntentService.class).putExtras(from.getExtras()));
        AppDriver.waitUntil("the join notification", () -> notification(JOIN) != null);
        return notification(JOIN);
    }

    private static Notification notification(int id) {
        return Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
