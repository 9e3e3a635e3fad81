/*
 * Relays download progress broadcasts to a listener. FileDownloaderService builds each broadcast
 * through getIntent, tagging it with a lifecycle state and extras. onReceive reads the state back
 * and calls the matching listener method. A receiver built with the no-arg constructor has no
 * listener, so it ignores every broadcast.
 */
package com.quavodor.application.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import static com.quavodor.application.downloader.FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED;
import static com.quavodor.application.downloader.FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING;
import static com.quavodor.application.downloader.FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR;
import static com.quavodor.application.downloader.FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING;

public class FileDownloadReceiver extends BroadcastReceiver {
    /**
     * These extra keys are shared with FileDownloaderService, which writes them. If a key is
     * renamed on only one side, the reader falls back to its default: 0, null or the generic error
     * text.
     */
    public static final String FILE_PATH = "FILE_PATH";
    public static final String FILE_DOWNLOAD_ACTION = "com.quavodor.FILE_DOWNLOAD_RECEIVER";
    public static final String FILE_DOWNLOAD_STATE = "STATE";
    public static final String FILE_SO_FAR_DOWNLOADED_SIZE = "FILE_SO_FAR_DOWNLOADED_SIZE";
    public static final String FILE_TOTAL_SIZE = "FILE_TOTAL_SIZE";
    public static final String DOWNLOADING_SPEED_MESSAGE = "DOWNLOADING_SPEED_MESSAGE";
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";


    public interface FileDownloaderListener {
        /**
         * filePath is null unless the finished file was a zip archive, because the service sends
         * the unzip result as it is.
         */
        void onDownloadCompleted(ArrayList<String> filePath);

        void onPreparingDownload(long soFarDownloadedFileSize, long fileTotalSize);

        void onProgress(long soFarDownloadedFileSize, long fileTotalSize, String speedMessage);

        void onError(String errorMessage);
    }

    private FileDownloaderListener fileDownloaderListener;

    /**
     * Leaves the listener null, so onReceive returns without acting on any broadcast.
     */
    public FileDownloadReceiver() {

    }

    public FileDownloadReceiver(FileDownloaderListener fileDownloaderListener) {
        this.fileDownloaderListener = fileDownloaderListener;
    }

    /**
     * @param state download state (progress , completed,error)
     * @return broadcast intent
     */

    public static Intent getIntent(int state) {
        // Only the action and the state are set here. Callers add the extras their state needs,
        // such as FILE_PATH for COMPLETED or the two sizes for PREPARING.
        Intent intent = new Intent(FILE_DOWNLOAD_ACTION);
        intent.putExtra(FILE_DOWNLOAD_STATE, state);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (FILE_DOWNLOAD_ACTION.equals(action) && fileDownloaderListener != null) {
            // A missing state reads as -1, which matches no case, so such a broadcast is dropped.
            int downloadState = intent.getIntExtra(FILE_DOWNLOAD_STATE, -1);
            switch (downloadState) {
                case PREPARING:
                    // Sizes default to 0 when absent. For PREPARING the service sends the values
                    // stored from an earlier run of the same URL.
                    long soFarDownloadedFileSize = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
                    long fileTotalSize = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
                    if (fileDownloaderListener != null)
                        fileDownloaderListener.onPreparingDownload(soFarDownloadedFileSize, fileTotalSize);
                    break;
                case DOWNLOADING:
                    long so_far_downloaded_file_size = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
                    long file_total_size = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
                    String downloadingSpeedMsg = intent.getStringExtra(DOWNLOADING_SPEED_MESSAGE);
                    if (fileDownloaderListener != null)
                        fileDownloaderListener.onProgress(so_far_downloaded_file_size, file_total_size, downloadingSpeedMsg);
                    break;
                case ERROR:
                    String errorMessage = intent.getStringExtra(ERROR_MESSAGE);
                    // The service can pass Exception.getMessage(), which may be null, so a fixed
                    // text takes its place.
                    if (errorMessage == null) {
                        errorMessage = "Downloading failed";
                    }
                    if (fileDownloaderListener != null)
                        fileDownloaderListener.onError(errorMessage);
                    break;
                case COMPLETED:
                    ArrayList<String> filePath = intent.getStringArrayListExtra(FILE_PATH);
                    if (fileDownloaderListener != null)
                        fileDownloaderListener.onDownloadCompleted(filePath);
                    break;
            }
        }
    }
}
