/*
 * Maps the two notification job tags to new job instances for JobManager, which
 * QuavodorApplication.onCreate registers this creator with. Any other tag returns null, so no job
 * is created for it.
 */
package com.quavodor.application;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.quavodor.application.fcm_push.HidePersistentNotificationJob;
import com.quavodor.application.fcm_push.TriggerScheduledNotificationJob;

public class QuavodorJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "job_hide_persistent_notification_tag":
                return new HidePersistentNotificationJob();
            case "job_trigger_scheduled_notification_tag":
                return new TriggerScheduledNotificationJob();
            default:
                return null;
        }
    }
}
