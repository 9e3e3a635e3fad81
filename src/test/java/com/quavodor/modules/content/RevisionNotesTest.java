/*
 * Opens a chapter with a free trial, waits for its notes page, then taps download and runs the
 * captured FileDownloaderService intent directly. The file in Downloads must start with the PDF
 * header, and the download button must come back.
 */
package com.quavodor.modules.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.downloader.FileDownloaderService;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A chapter's revision notes are shown and download as a PDF. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class RevisionNotesTest {

    @Test
    public void notesShowAndDownloadAsPdf() throws Exception {
        ChapterDetailActivity chapter = ContentDriver.openChapter("Upper Limb", true);
        ContentDriver.selectTab(chapter, "NOTES");
        ContentDriver.awaitHtml(chapter, "Formed by the ventral rami of C5 to T1");

        // The user allows storage access when asked; the device has its Downloads folder.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is not checked, so a folder that already exists is fine.
        downloads.mkdirs();
        ContentDriver.clickId(chapter, R.id.btnDownload);
        Intent download = Shadows.shadowOf(app).getNextStartedService();
        // The tap must start FileDownloaderService itself.
        assertEquals(FileDownloaderService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(FileDownloaderService.class, download).handleIntent();

        File pdf = new File(downloads, "revision_notes_601.pdf");
        // %PDF are the first bytes of a PDF file; reading them as US-ASCII keeps the check byte
        // for byte.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        // The download button shows again once the work is done.
        AppDriver.waitUntil("download button back", () -> AppDriver.shown(chapter, R.id.btnDownload));
    }
}
