package com.quavodor.application.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Downloads one file through the system DownloadManager and reports on the main thread. Callers
 * subclass it: postSuccessfulDownload / postSuccessfulFailed end a download and
 * publishDownloadProgress reports percent done. verifyDownloadCancel is called when the download
 * has been cancelled outside the app (removed from the system's downloads list or notification);
 * returning false has that cancel reported through postSuccessfulFailed as well, true means the
 * caller has dealt with it.
 */
public abstract class FileDownloadHelper {

    private static final long PROGRESS_CHECK_INTERVAL_MS = 500;

    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param tag label for this helper's log lines; "" logs under the class name.
     */
    public FileDownloadHelper(String tag) {
        this.tag = (tag == null || tag.isEmpty()) ? "FileDownloadHelper" : tag;
    }

    public abstract void postSuccessfulDownload(int requestId);

    public abstract void postSuccessfulFailed();

    public abstract void publishDownloadProgress(int progress, int requestId);

    public abstract boolean verifyDownloadCancel();

    /**
     * Queues the download and starts watching it.
     *
     * @param requestId            handed back in the callbacks
     * @param url                  file to fetch
     * @param destinationDirectory an Environment.DIRECTORY_* name, which saves into that folder of
     *                             the app's external files directory
     *                             (getExternalFilesDir(destinationDirectory)), or an absolute
     *                             directory path
     * @param fileName             name of the saved file
     * @param title                notification title
     * @param description          notification text
     */
    public void download(final int requestId, String url, Context context, String destinationDirectory,
                         String fileName, String title, String description) {
        final DownloadManager downloadManager = (DownloadManager) context.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            MLog.e(tag, "DownloadManager not available");
            postSuccessfulFailed();
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (destinationDirectory != null && destinationDirectory.startsWith(File.separator)) {
            File directory = new File(destinationDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            request.setDestinationUri(Uri.fromFile(new File(directory, fileName)));
        } else {
            request.setDestinationInExternalFilesDir(context.getApplicationContext(), destinationDirectory, fileName);
        }
        final long downloadId = downloadManager.enqueue(request);
        MLog.d(tag, "Download " + downloadId + " queued for " + url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (checkDownload(downloadManager, downloadId, requestId)) {
                    handler.postDelayed(this, PROGRESS_CHECK_INTERVAL_MS);
                }
            }
        });
    }

    /**
     * Reads the download's state and calls the matching callback. Returns true while the download
     * is still running and should be checked again.
     */
    private boolean checkDownload(DownloadManager downloadManager, long downloadId, int requestId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            postSuccessfulFailed();
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                // No row: the download was cancelled outside the app.
                MLog.d(tag, "Download " + downloadId + " cancelled");
                if (!verifyDownloadCancel()) {
                    postSuccessfulFailed();
                }
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    publishDownloadProgress(100, requestId);
                    postSuccessfulDownload(requestId);
                    return false;
                case DownloadManager.STATUS_FAILED:
                    MLog.e(tag, "Download " + downloadId + " failed, reason "
                            + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    postSuccessfulFailed();
                    return false;
                default:
                    long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (total > 0) {
                        publishDownloadProgress((int) (downloaded * 100 / total), requestId);
                    }
                    return true;
            }
        } finally {
            cursor.close();
        }
    }
}
