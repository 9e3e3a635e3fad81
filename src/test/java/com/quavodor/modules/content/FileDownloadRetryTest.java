/*
 * Makes the first download of a chapter's notes fail by putting a folder where the zip must be
 * written. It then checks the failure notification and runs its Retry action once the folder is
 * gone. Both runs go through FileDownloaderService by handling the captured service intent
 * directly, while a registered FileDownloadReceiver records progress. After the retry, the
 * unzipped PDF must be in Downloads and the download button must be back.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.downloader.FileDownloadReceiver;
import com.quavodor.application.downloader.FileDownloaderService;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A download that fails (its file cannot be written: a folder of that name is in the way)
 * leaves a notification offering Retry; once the way is clear, Retry downloads the notes with
 * progress and unzips them.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class FileDownloadRetryTest {

    @Test
    public void failedDownloadOffersRetry() {
        // Notes need access, so the free trial is started.
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", true);
        ContentDriver.selectTab(chapter, "NOTES");
        ContentDriver.awaitHtml(chapter, "Formed by the ventral rami of C5 to T1");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File blocking = new File(downloads, "601.zip");
        // mkdirs returning true also shows the folder was not there before.
        assertTrue(blocking.mkdirs());
        List<Long> progress = new ArrayList<>();
        // Only progress is recorded; the other callbacks are left empty.
        app.registerReceiver(new FileDownloadReceiver(new FileDownloadReceiver.FileDownloaderListener() {
            public void onDownloadCompleted(ArrayList<String> filePath) {
            }

            public void onPreparingDownload(long soFar, long total) {
            }

            public void onProgress(long soFar, long total, String speedMessage) {
                progress.add(soFar);
            }

            public void onError(String errorMessage) {
            }
        }), new IntentFilter(FileDownloadReceiver.FILE_DOWNLOAD_ACTION));

        ContentDriver.clickId(chapter, R.id.btnDownload);
        Intent download = Shadows.shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so the download has finished or
        // failed when it returns.
        Robolectric.buildIntentService(FileDownloaderService.class, download).handleIntent();
        // The failure notification is looked up under the hash code of the download URL taken from
        // the service intent.
        Notification failed = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(download.getStringExtra("downloadUrl").hashCode());
        String text = failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("601.zip"));
        // Action order matters: Retry first, Cancel second.
        assertEquals("Retry", failed.actions[0].title.toString());
        assertEquals("Cancel", failed.actions[1].title.toString());

        // delete succeeds only on an empty folder, and clearing it is what lets the retry write
        // the zip.
        assertTrue(blocking.delete());
        // The retry intent is the one saved inside the Retry action's PendingIntent, and it is run
        // the same way as the first.
        Intent retry = Shadows.shadowOf(failed.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(FileDownloaderService.class, retry).handleIntent();
        // The PDF is found under its own name, so the zip was unzipped into Downloads.
        assertTrue(new File(downloads, "revision_notes_601.pdf").isFile());
        AppDriver.waitUntil("download button back", () -> AppDriver.shown(chapter, R.id.btnDownload));
        // At least one progress callback reached the receiver, which was registered before either
        // run.
        assertFalse(progress.isEmpty());
    }
}
