/*
 * Downloads one file per request on the IntentService worker thread and reports each lifecycle
 * step three ways: a broadcast read by FileDownloadReceiver, a DownloadState row keyed by URL, and
 * a notification whose id is the URL's hashCode. downloadFile queues a START intent.
 * onHandleIntent sends START and RETRY into makeDownloadRequest and handles CANCEL by removing the
 * notification. makeDownloadRequest streams the response body into the output file, publishes
 * progress at most once per PUBLISH_PROGRESS_INTERVAL, and unzips .zip results before the
 * completed broadcast. Failures set the ERROR state and show a notification whose Retry and Cancel
 * actions start this service again; except for an unknown host, they also send an ERROR broadcast.
 */
package com.quavodor.application.downloader;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.downloader.data.DownloadState;
import com.quavodor.application.fcm_push.FCMNotificationHandling;
import com.quavodor.application.ssl.TlsSniSocketFactory;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.UnzipFilesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FileDownloaderService extends IntentService {



    /**
     * IntentService uses the name argument to name its worker thread.
     */
    public FileDownloaderService(String name) {
        super(name);
    }

    /**
     * The system calls this no-arg form when it creates the service from an intent.
     */
    public FileDownloaderService() {
        this("FileDownloaderService");
    }

    /**
     * Static method to starts downloading the file with help of intent
     *
     * @param context
     * @param downloadUrl        download Url
     * @param outputFilePath     output file path,which include the name of the file with extension .
     * @param notificationTitle notificationTitle title for notification
     */
    public static void downloadFile(Context context,
                                    String downloadUrl,
                                    String outputFilePath,
                                    String notificationTitle) {
        // These extra keys must match the ones that onHandleIntent and publishErrorOnNotification
        // read. The output path must include the file name, because the free-space check measures
        // its parent directory.
        Intent intent = new Intent(context, FileDownloaderService.class);
        intent.setAction(ACTION.START_DOWNLOAD_ACTION);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("outputFilePath", outputFilePath);
        intent.putExtra("notificationTitle", notificationTitle);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // publishErrorOnNotification builds RETRY intents with the same three extras as START.
        // Both actions therefore take the same path, and a retry writes the file again from byte
        // 0.
        if (intent.getAction().equals(ACTION.START_DOWNLOAD_ACTION)||intent.getAction().equals(ACTION.RETRY_ACTION)) {
            String downloadUrl = intent.getStringExtra("downloadUrl");
            String outputFilePath = intent.getStringExtra("outputFilePath");
            String notificationTitle = intent.getStringExtra("notificationTitle");
            makeDownloadRequest(downloadUrl, outputFilePath, notificationTitle);
        } else if (intent.getAction().equals(ACTION.CANCEL_ACTION)) {
            // IntentService handles intents one at a time, so a CANCEL is processed only after any
            // earlier queued download has finished. It removes the notification with id
            // downloadUrl.hashCode() and leaves the stored DownloadState untouched.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String downloadUrl = intent.getStringExtra("downloadUrl");
            FCMNotificationHandling.setSilentNotificationChannel(notificationManager);
            if (notificationManager != null)
                notificationManager.cancel(downloadUrl.hashCode());
            stopSelf();
        }


    }

    private void makeDownloadRequest(String downloadUrl, String outputFilePath, String notificationTitle) {
        // This first client only supplies default HttpParams. It is replaced below by a client on
        // a thread-safe connection manager that serves http on port 80 and https on port 443
        // through TlsSniSocketFactory.
        HttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        Scheme httpScheme = new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80);
        registry.register(httpScheme);
        Scheme httpsScheme = new Scheme("https",
                new TlsSniSocketFactory(), 443);
        registry.register(httpsScheme);
        HttpParams params = httpClient.getParams();
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                params, registry);
        httpClient = new DefaultHttpClient(manager, params);

        HttpContext httpContext = new BasicHttpContext();
        // The request sends whatever cookies the application-wide store holds, and cookies set by
        // the response are added back to that store.
        httpContext.setAttribute(ClientContext.COOKIE_STORE, QuavodorApplication.getInstance().cookieStore);
        HttpGet httpGet = new HttpGet(downloadUrl);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // One builder is reused for every update of this download's notification. Text, progress
        // and icon set earlier therefore persist until they are overwritten.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "pgplus.aakash.digital.notification_silent");

        notificationBuilder.setContentTitle(notificationTitle)
                .setContentText("Downloading...")
                .setSmallIcon(R.drawable.ic_cloud_download_white_24dp);

        RandomAccessFile randomAccessFile = null;
        BufferedInputStream inputStream = null;
        // Loads or creates the row for this URL. Its stored sizes feed the first notification and
        // the PREPARING broadcast, and a nonzero stored total is used below instead of the
        // response length.
        DownloadState downloadState = getDownloadState(downloadUrl);
        long soFarDownloadedSize = downloadState.getDownloadedBytesSoFar();
        long fileTotalSize = downloadState.getTotalBytes();
        FCMNotificationHandling.setSilentNotificationChannel(notificationManager);
        publishDownloadPercentToNotification(downloadUrl,
                soFarDownloadedSize,
                fileTotalSize,
                notificationManager,
                notificationBuilder,
                "");


        onPreparingDownload(soFarDownloadedSize, fileTotalSize);
        downloadState.setDownloadFilePath(outputFilePath);
        downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        // The path is saved before the request, so a Retry notification built from this state
        // reopens the same file.
        updateDownloadState(downloadState);

        try {

            long availableSpace = 0;
            // Free space is taken from the parent directory. A path with no parent makes
            // getParentFile return null, and the failure ends in the generic catch.
            availableSpace = new File(outputFilePath).getParentFile().getFreeSpace();

            // The request runs through FirebasePerfHttpClient so that Firebase Performance
            // Monitoring records it. The status-class test rejects any code outside 200–299; for
            // example 404 / 100 = 4.
            HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpGet, httpContext);
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                String errorMessage = "Downloading failed, http response code : " + response.getStatusLine().getStatusCode();
                onError(errorMessage);
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
                updateDownloadState(downloadState);
                publishErrorOnNotification(downloadState, errorMessage, notificationManager, notificationBuilder, notificationTitle);
                return;
            }
            // No range is requested, so the whole file comes again and is written from the start.
            soFarDownloadedSize = 0;
            // A stored total from an earlier run takes precedence. An unknown length (-1) is kept
            // as 0.
            if (fileTotalSize == 0) {
                fileTotalSize = Math.max(0, response.getEntity().getContentLength());
            }
            // An unknown length (0) passes this check, so such a body is written without any space
            // limit. With a 300 MB total and 100 MB free, the else branch reports (314572800 -
            // 104857600) / 1048576 = 200 MB more space required.
            if (fileTotalSize < availableSpace) {
                inputStream = new BufferedInputStream(response.getEntity().getContent());
                randomAccessFile = new RandomAccessFile(outputFilePath, "rw");
                randomAccessFile.setLength(soFarDownloadedSize);
                // An earlier partial file is emptied, so the body replaces it.
                randomAccessFile.seek(soFarDownloadedSize);
                // Each read moves at most 1 KB. Reads can return fewer bytes, and only numRead
                // bytes are written and counted.
                byte data[] = new byte[BUFFER_SIZE];
                int numRead;
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
                downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
                downloadState.setTotalBytes(fileTotalSize);
                updateDownloadState(downloadState);
                // Resets the speed baseline, so the first speed sample counts only bytes from this
                // run.
                lastDownloadedBytes = soFarDownloadedSize;
                while ((numRead = inputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    randomAccessFile.write(data, 0, numRead);
                    soFarDownloadedSize += numRead;
                    // Every chunk is written. The broadcast, notification and database updates
                    // happen at most once per interval, which keeps the loop from flooding
                    // receivers and the database.
                    if (isTimeSuitableToPublishProgress()) {
                        String speedMessage = getSpeedMessage(soFarDownloadedSize, fileTotalSize);
                        onProgress(soFarDownloadedSize, fileTotalSize, speedMessage);
                        publishDownloadPercentToNotification(downloadUrl, soFarDownloadedSize, fileTotalSize, notificationManager, notificationBuilder, speedMessage);
                        downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
                        downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
                        updateDownloadState(downloadState);
                    }
                }
                // Unzipping runs before COMPLETED is saved. If it throws, the RuntimeException
                // reaches the generic catch, and the download ends as ERROR even though every byte
                // was written.
                onDownloadCompleted(unzipFile(outputFilePath));
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
                downloadState.setDownloadFilePath(outputFilePath);
                updateDownloadState(downloadState);
                notificationBuilder
                        .setContentText("Download complete")
                        .setProgress(0, 0, false).setOngoing(false)
                        .setSmallIcon(R.drawable.ic_cloud_done_white_24dp)
                        .setAutoCancel(true);
                // Reusing the URL-hash id makes this replace the progress notification rather than
                // add a second one.
                notificationManager.notify(downloadUrl.hashCode(), notificationBuilder.build());
            } else {
                String errorMessage = "No enough storage. " + ((fileTotalSize - availableSpace) / (1024 * 1024)) + " MB more space required";
                onError(errorMessage);
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
                updateDownloadState(downloadState);
                publishErrorOnNotification(downloadState, errorMessage, notificationManager, notificationBuilder, notificationTitle);
            }
        } catch (UnknownHostException e) {
            // In this case only the notification and the stored state report the failure; no ERROR
            // broadcast is sent.
            publishErrorOnNotification(downloadState,
                    "No Internet Access! Please check your network settings and try again.",
                    notificationManager,
                    notificationBuilder,
                    notificationTitle);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
            downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
            updateDownloadState(downloadState);
            e.printStackTrace();
        } catch (Exception e) {
            // getMessage() may be null here. FileDownloadReceiver then substitutes its default
            // error text.
            onError(e.getMessage());
            publishErrorOnNotification(downloadState, e.getMessage(), notificationManager, notificationBuilder, notificationTitle);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
            downloadState.setDownloadedBytesSoFar(soFarDownloadedSize);
            updateDownloadState(downloadState);
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever the outcome, and close failures are ignored.
            // Shutting down the manager releases its connections, so this client cannot be used
            // after this call.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            manager.shutdown();
        }
    }

    /**
     * @param soFarDownloadedSize soFarDownloadedSize file so far downloaded size in bytes
     * @param fileTotalSize       all file size in bytes
     * @return String downloading speed message
     */
    private String getSpeedMessage(long soFarDownloadedSize, long fileTotalSize) {

        // Computes speed in KB per second over an assumed window of 5000 / 1000 = 5 seconds (long
        // division). For example, 2,560,000 new bytes give 2560000 / 1024 / 5 = 500, shown as 500
        // Kbps.
        float downloadingSpeed = (soFarDownloadedSize - lastDownloadedBytes) / (float) 1024 / (PUBLISH_PROGRESS_INTERVAL / 1000);
        // Moving the baseline here makes the method stateful. It must be called once per publish,
        // and only from the throttled branch.
        lastDownloadedBytes = soFarDownloadedSize;
        String symbol = "Kbps";
        int speed = (int) downloadingSpeed;
        // Above 1024 KB/s the value is divided by 1024 and truncated, so 3000 becomes 2 Mbps.
        if (speed > 1024) {
            symbol = "Mbps";
            speed = speed / 1024;
        }
        // Remaining bytes divided by KB/s gives seconds times 1024, hence the final / 1024. For
        // example, 30,720,000 bytes left at 500 give 60 s, which the next branch turns into 1
        // minute(s).
        int etaSec = (int) ((fileTotalSize - soFarDownloadedSize) / downloadingSpeed / 1024);
        String time = "second(s)";
        // Each range switches to the largest unit that fits, with integer truncation; for example,
        // 5400 s becomes 1 hour(s).
        if (etaSec >= 60 && etaSec < 60 * 60) {
            etaSec = etaSec / 60;
            time = "minute(s)";
        } else if (etaSec >= 60 * 60 && etaSec < 24 * 60 * 60) {
            etaSec = etaSec / (60 * 60);
            time = "hour(s)";
        } else if (etaSec >= 24 * 60 * 60 && etaSec < 7 * 24 * 60 * 60) {
            etaSec = etaSec / (24 * 60 * 60);
            time = "day(s)";
        } else if (etaSec >= 7 * 24 * 60 * 60) {
            etaSec = etaSec / (7 * 24 * 60 * 60);
            time = "week(s)";
        }
        return speed + " " + symbol + " " + "ETA " + etaSec + " " + time;
    }

    /**
     * access the download state from DB ,if not exist create new one
     *
     * @param downloadUrl download url of file
     * @return DownloadState object
     */
    private DownloadState getDownloadState(String downloadUrl) {
        DownloadState downloadState = null;
        try {
            // The lookup is by the downloadUrl column and takes the first row if several match, so
            // each URL resolves to one state object.
            List<DownloadState> downloadStateList = QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", downloadUrl);
            if (downloadStateList != null && downloadStateList.size() > 0) {
                downloadState = downloadStateList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query also reaches this branch, so a database error produces a fresh state that
        // is then inserted. If the insert fails, the error is only logged and the unsaved object
        // is still returned.
        if (downloadState == null) {
            downloadState = new DownloadState();
            downloadState.setDownloadUrl(downloadUrl);
            try {
                QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().create(downloadState);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return downloadState;

    }

    /**
     * @param downloadState update DownloadState object into DB
     */
    private void updateDownloadState(DownloadState downloadState) {
        try {
            // Inserts or updates the row. Every exception is logged and swallowed, so a
            // persistence failure never stops the download.
            QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().createOrUpdate(downloadState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * @param downloadUrl       download Url of file
     * @param soFarDownloadSize file so far downloaded size in bytes
     * @param fileTotalSize     all file size in bytes
     * @param manager           NotificationManager
     * @param builder           Builder
     */
    private void publishDownloadPercentToNotification(String downloadUrl,
                                                      long soFarDownloadSize,
                                                      long fileTotalSize,
                                                      NotificationManager manager,
                                                      NotificationCompat.Builder builder,
                                                      String speedMessage) {
        // A total of 0 means the length is unknown. That case would divide by zero, so it shows an
        // indeterminate bar instead.
        if (fileTotalSize != 0) {
            // The percentage is computed in long arithmetic before the float conversion:
            // 52,428,800 of 104,857,600 bytes gives 50. Sizes in the text are truncated to whole
            // MB.
            float percent = 100L * soFarDownloadSize / fileTotalSize;
            builder.setProgress(100, (int) percent, false);
            builder.setContentText(((int) (soFarDownloadSize / (float) (1024 * 1024))) + " MB / " + ((int) (fileTotalSize / (float) (1024 * 1024))) + " MB " + speedMessage);
        } else {
            builder.setProgress(100, 0, true);
        }
        builder.setOngoing(false);
        // The URL's hashCode is the notification id everywhere, so each URL has a single
        // notification that every update replaces.
        manager.notify(downloadUrl.hashCode(), builder.build());
    }

    /**
     * @param downloadState     downloadState
     * @param errorMessage      error message
     * @param notificationManager
     * @param notificationBuilder
     */
    private void publishErrorOnNotification(DownloadState downloadState,
                                            String errorMessage,
                                            NotificationManager notificationManager,
                                            NotificationCompat.Builder notificationBuilder,
                                            String notificationTitle) {

        notificationBuilder.setContentText(errorMessage);
        notificationBuilder.setSmallIcon(R.drawable.ic_warning_white_24dp);
        // Retry rebuilds the START extras from the stored state. The output path must therefore be
        // set on downloadState before any error is published, which makeDownloadRequest does.
        Intent retryIntent = new Intent(this, FileDownloaderService.class);
        retryIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        retryIntent.putExtra("outputFilePath", downloadState.getDownloadFilePath());
        retryIntent.putExtra("notificationTitle", notificationTitle);
        retryIntent.setAction(ACTION.RETRY_ACTION);
        // Retry and cancel share the URL hash as request code but have different actions, so they
        // are separate PendingIntents.
        PendingIntent piRetry = PendingIntent.getService(this, downloadState.getDownloadUrl().hashCode(), retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.addAction(R.drawable.ic_refresh_white_24dp, "Retry", piRetry);
        Intent cancelIntent = new Intent(this, FileDownloaderService.class);
        cancelIntent.setAction(ACTION.CANCEL_ACTION);
        cancelIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        PendingIntent piCancel = PendingIntent.getService(this, downloadState.getDownloadUrl().hashCode(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.addAction(R.drawable.ic_close_white_24dp, "Cancel", piCancel);
        // Clears the progress bar so the error text is shown on its own.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setOngoing(false);
        notificationManager.notify(downloadState.getDownloadUrl().hashCode(), notificationBuilder.build());

    }

    /**
     * filePath is null unless the file was a zip archive that unzipFile extracted.
     */
    private void onDownloadCompleted(ArrayList<String> filePath) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
        intent.putExtra(FileDownloadReceiver.FILE_PATH, filePath);
        sendBroadcast(intent);
    }

    private void onProgress(long soFarDownloadedFileSize, long fileTotalSize, String speedMessage) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
        intent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, soFarDownloadedFileSize);
        intent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, fileTotalSize);
        intent.putExtra(FileDownloadReceiver.DOWNLOADING_SPEED_MESSAGE, speedMessage);
        sendBroadcast(intent);
    }


    private void onError(String errorMessage) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
        intent.putExtra(FileDownloadReceiver.ERROR_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }

    private void onPreparingDownload(long soFarDownloadedFileSize, long fileTotalSize) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        intent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, soFarDownloadedFileSize);
        intent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, fileTotalSize);
        sendBroadcast(intent);

    }



    /**
     * The first call in a service instance passes, because the timestamp starts at 0. The
     * timestamp is not reset between downloads, so the first publish of a later download can wait
     * up to one interval.
     */
    private synchronized boolean isTimeSuitableToPublishProgress() {
        if (System.currentTimeMillis() - lastProgressPublishTime > PUBLISH_PROGRESS_INTERVAL) {
            lastProgressPublishTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }


    }

    /**
     * contains(".zip") matches that text anywhere in the path, not only at the end. A matching
     * archive is extracted into the public Downloads directory and then deleted. Extraction
     * failures are rethrown, so the caller records ERROR.
     */
    private ArrayList<String> unzipFile(String filePath) {
        ArrayList<String> arrayList = null;
        if (filePath != null && filePath.contains(".zip")) {
            try {
                String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                arrayList = UnzipFilesUtils.extractZipFilesAndGetList(filePath, outputPath);
                FileUtils.deleteFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Unzip", String.valueOf(e.getMessage()));
                throw new RuntimeException(e);
            }

        }
        return arrayList;
    }

    public interface ACTION {
        /**
         * START and RETRY are handled the same way by onHandleIntent; only the action strings
         * differ.
         */
        public static String START_DOWNLOAD_ACTION = "com.quavodor.action.START_DOWNLOAD";
        public static String RETRY_ACTION = "com.quavodor.action.RETRY_DOWNLOAD";
        public static String CANCEL_ACTION = "com.quavodor.action.CANCEL_DOWNLOAD";
    }

    /**
     * These values travel in the STATE extra and are saved in DownloadState. Changing one breaks
     * stored rows and FileDownloadReceiver, and none may equal -1, the receiver's missing-state
     * default.
     */
    public interface FILE_DOWNLOAD_LIFE_CYCLE_STATE {
        public static final int PREPARING = 0;
        public static final int DOWNLOADING = 1;
        public static final int ERROR = 2;
        public static final int COMPLETED = 3;

    }

    /**
     * Minimum gap in milliseconds between progress publishes. getSpeedMessage also divides by it,
     * so this value sets the speed window too.
     */
    private final long PUBLISH_PROGRESS_INTERVAL = 5000;
    /**
     * This field and lastDownloadedBytes are shared by every download this instance handles.
     * IntentService runs those downloads one at a time on a single worker thread.
     */
    private long lastProgressPublishTime = 0;
    private long lastDownloadedBytes = 0;
    private final int BUFFER_SIZE = 1024;

}
