/*
 * Runs a feed post upload as a foreground service, started with the post text and optional file
 * maps as intent extras. With files, compressImages walks them one at a time through callbacks,
 * shrinking large images, then uploads them under one tag. The server's list of stored files is
 * turned by submitFileData into a second request that posts the story with the file URLs. Without
 * files the story is posted directly. Each outcome is reported by an UPLOAD_FEED broadcast before
 * the service stops itself, and a static instance field, set and cleared in onCreate and
 * onDestroy, lets isRunning report whether the service exists.
 */
package com.quavodor.modules.medtalk.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.BitmapUtils;
import com.quavodor.application.utilities.ImageCompresssion;
import com.quavodor.modules.medtalk.model.data.UploadFileData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class UploadService extends Service implements OnAPIResponseListener {
    public static final String NOTIFICATION_CHANNEL_ID = "pgplus.aakash.digital";
    public static final String NOTIFICATION_CHANNEL_NAME = "quavodor-sync";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Size threshold in kilobytes; files at or below it are uploaded without compression.
     */
    private final static int WITHOUT_CMP_SIZE = 800;
    private static UploadService instance = null;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private HashMap<String, String> postParams;
    private HashMap<String, String> mimeMap;
    private HashMap<String, File> fileInputParams;
    private String status;
    private ArrayList<String> fileKeysList;
    /**
     * Index into fileKeysList of the next file to compress. It advances only in the completion
     * callback, so compressions run one after another in key order.
     */
    private int fileIndex = 0;

    /**
     * @return Returns true if the service is running.
     */
    public static boolean isRunning() {
        if (instance == null)
            return false;
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to the foreground before any work starts.
        startMyOwnForeground();

        postParams = (HashMap<String, String>) intent.getSerializableExtra("postParams");
        mimeMap = (HashMap<String, String>) intent.getSerializableExtra("mimeMap");
        fileInputParams = (HashMap<String, File>) intent.getSerializableExtra("fileInputParams");
        status = intent.getStringExtra("status");

        if (fileInputParams != null && fileInputParams.size() > 0) {
            // The key list is a snapshot of the map's keys taken once, so the index walk and the
            // replacements later use the same order.
            fileKeysList = new ArrayList<>(fileInputParams.keySet());
            compressImages();
        } else {
            // With no files the upload step is skipped: the story goes straight to the final
            // request, and its reply lands in the SUBMIT_FILE_DATA branch.
            HashMap<String, String> inputParams = new HashMap<>();
            inputParams.put("story", status);
            inputParams.put("isLink", "false");
            new MedTalkManager(new MedTalkParser(), this).postFeed(inputParams, "MED_TALK_SUBMIT_FILE_DATA");
        }

        // START_NOT_STICKY keeps the system from restarting a killed upload, so onStartCommand is
        // not re-run with a null intent.
        return Service.START_NOT_STICKY;
    }

    private void startMyOwnForeground() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a notification channel before a notification can be posted
        // on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            if (mNotifyManager != null) {
                mNotifyManager.createNotificationChannel(channel);
            }
        }
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.uploading_feed)).setTicker(getString(R.string.uploading_started))
                .setSmallIcon(R.drawable.ic_up_vote)
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, mBuilder.build());

    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                // Reply to the file upload: its list of stored files feeds the second request, and
                // a null or empty list ends the run as a failure.
                case "MED_TALK_POST_FEED": {
                    if (appData.getData() != null) {
                        ArrayList<UploadFileData> uploadFileData = (ArrayList<UploadFileData>) appData.getData();
                        if (uploadFileData != null && uploadFileData.size() > 0) {
                            submitFileData(uploadFileData);
                        } else {
                            failedBroadcast();
                            stopSelf();
                        }
                    } else {
                        failedBroadcast();
                        stopSelf();
                    }
                    break;
                }

                // Final step of both paths; any non-null data counts as success.
                case "MED_TALK_SUBMIT_FILE_DATA": {
                    if (appData.getData() != null) {
                        successBroadcast();
                        stopSelf();
                    } else {
                        failedBroadcast();
                        stopSelf();
                    }
                    break;
                }
            }
        } else {
            // Any missing or unsuccessful result ends the run with a failure broadcast.
            failedBroadcast();
            stopSelf();
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        // Unlike failedBroadcast, the error text is added to the broadcast.
        errorBroadcast(error);
        stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        errorBroadcast(e.toString());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    private void successBroadcast() {
        // The three broadcasts share the UPLOAD_FEED action and differ only in the status and
        // error extras.
        Intent intent = new Intent("UPLOAD_FEED");
        intent.putExtra("status", "success");
        sendBroadcast(intent);
    }

    private void failedBroadcast() {
        Intent intent = new Intent("UPLOAD_FEED");
        intent.putExtra("status", "failed");
        sendBroadcast(intent);
    }

    private void errorBroadcast(String error) {
        Intent intent = new Intent("UPLOAD_FEED");
        intent.putExtra("status", "failed");
        intent.putExtra("error", error);
        sendBroadcast(intent);
    }

    private void submitFileData(ArrayList<UploadFileData> fileData) {
        HashMap<String, String> inputParams = new HashMap<>();
        inputParams.put("story", status);
        inputParams.put("isLink", "false");
        // Example: two files where only the first has a medium thumbnail give files[0][file],
        // files[0][thumb] and files[1][file], each value being domain followed by path.
        for (int i = 0; i < fileData.size(); i++) {
            inputParams.put("files[" + i + "][file]", fileData.get(i).getDomain() + fileData.get(i).getPath());
            if (fileData.get(i).getThumbnails() != null && fileData.get(i).getThumbnails().getMEDIUM() != null) {
                inputParams.put("files[" + i + "][thumb]", fileData.get(i).getThumbnails()
                        .getMEDIUM().getDomain() + fileData.get(i).getThumbnails().getMEDIUM().getPath());
            }
        }
        new MedTalkManager(new MedTalkParser(), this).postFeed(inputParams, "MED_TALK_SUBMIT_FILE_DATA");
    }

    private void compressImages() {
        // Only the first key's MIME type is checked; if it is application/pdf, the whole map is
        // uploaded without compressing anything.
        if (!mimeMap.get(fileKeysList.get(0)).equals("application/pdf")) {
            // Each completion re-enters this method, so the walk ends when fileIndex reaches the
            // map's size.
            if (fileIndex < fileInputParams.size()) {
                compressImageOnByOne(fileInputParams.get(fileKeysList.get(fileIndex)), new ImageCompresssion.Compression() {
                    @Override
                    public void onCompleted(File outputFile) {
                        // The file for this key is replaced with the compressed output; the map's
                        // size is unchanged, so the end test above still holds.
                        fileInputParams.remove(fileKeysList.get(fileIndex));
                        fileInputParams.put(fileKeysList.get(fileIndex), outputFile);
                        fileIndex++;
                        compressImages();
                    }
                });
            } else {
                // All files have been handled, so the upload goes out with the possibly replaced
                // files.
                new MedTalkManager(new MedTalkParser(), UploadService.this).uploadFiles(postParams, mimeMap, fileInputParams, "MED_TALK_POST_FEED");
            }
        } else {
            new MedTalkManager(new MedTalkParser(), UploadService.this).uploadFiles(postParams, mimeMap, fileInputParams, "MED_TALK_POST_FEED");
        }
    }

    /**
     * Compress the one file
     *
     * @param imageFile
     * @param compressCallBack
     */
    private void compressImageOnByOne(File imageFile,
                                      ImageCompresssion.Compression compressCallBack) {
        // Example: a 900 KB image is compressed, while a 500 KB image is passed on as it is.
        if (filesize_in_kiloBytes(imageFile) > WITHOUT_CMP_SIZE) {
            BitmapUtils.compressImage(getApplicationContext(), imageFile, new ImageCompresssion.OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    if (compressCallBack != null)
                        compressCallBack.onCompleted(file);
                }

                @Override
                public void onError(Throwable e) {
                    // A single compression error aborts the whole upload; the completion callback
                    // is never called, so no upload request is made.
                    UploadService.this.failedBroadcast();
                    UploadService.this.stopSelf();
                }
            });
        } else {
            if (compressCallBack != null)
                compressCallBack.onCompleted(imageFile);
        }
    }

    private static double filesize_in_kiloBytes(File file) {
        // Converts bytes to kilobytes: 819200 bytes gives 800.0, which is not above the threshold,
        // so that file skips compression.
        return file.length() / 1024.0;
    }
}
