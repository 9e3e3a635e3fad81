/*
 * Takes a chat offline by clearing the shadowed active network, sends a message, and checks that
 * DocManager holds it as a saved chat. Restoring the network and broadcasting the connectivity
 * change should queue a job for SendMessageIntentService. The test waits for that job and then
 * runs the service's work itself, standing in for the job scheduler. It passes once the expert's
 * view of the chat contains the message and the saved chats are gone.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.JobIntentService;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.controller.activities.SendMessageIntentService;
import com.quavodor.modules.doc.model.manager.DocManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Method;

/**
 * A message written while offline is kept, and SendMessageIntentService sends it to the
 * chat once the network is back.
 */
@RunWith(AppTestRunner.class)
public class OfflineMessagesTest {

    @Test
    public void messageWrittenOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        Intent home = DocDriver.signInWithDoubtsOnChat();
        String question = "What drains the lymph of the breast " + System.nanoTime();
        String questionId = DocDriver.askViaApp(question);
        DocDriver.expertAccepts(questionId);
        DashboardActivity dashboard = DocDriver.openDoubtsTab(home);
        DocDriver.clickQuestion(dashboard, question);
        ExpertChatActivity chat = AppDriver.next(dashboard, ExpertChatActivity.class);

        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network is kept so that the same one can be put back after the offline step.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Clearing the active network leaves ConnectivityManager reporting no connection.
        connectivity.setActiveNetworkInfo(null);
        AppDriver.type(chat, R.id.etMessage, "Mostly the axillary nodes?");
        AppDriver.click(chat, R.id.btnSend);
        // The send could not reach the server, so exactly one message must be waiting among the
        // saved chats.
        assertEquals(1, new DocManager().getSavedChats().size());

        connectivity.setActiveNetworkInfo(online);
        // Announces the connectivity change the way the system would, to whatever receiver listens
        // for it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.waitUntil("the resend queued", () -> pendingResend(app) != null);
        // What the job scheduler does with the queued work: run the service's work on its intent.
        SendMessageIntentService service = Robolectric.buildService(SendMessageIntentService.class).create().get();
        // onHandleWork is declared protected and abstract in JobIntentService; looking it up
        // there, opening access and invoking it on the instance runs the service's override.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent().putExtra(SendMessageIntentService.AL_SYNC_ON_CONNECTIVITY, true));

        AppDriver.waitUntil("the expert sees the message",
                () -> DocDriver.chatAsExpertSees(questionId).contains("Mostly the axillary nodes?"));
        // After sending, the saved chats are expected to be null, not merely empty.
        assertFalse("kept after sending", new DocManager().getSavedChats() != null);
    }

    /**
     * Scans the pending jobs for one that targets SendMessageIntentService and returns null while
     * none is queued, which keeps the caller's wait polling.
     */
    private static JobInfo pendingResend(Context app) {
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(SendMessageIntentService.class.getName())) {
                return job;
            }
        }
        return null;
    }
}
