package com.quavodor.application.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.ConfigParser;

import org.json.JSONException;

/**
 * Started by the splash screen on each launch. Downloads the app's server config (E1, tag
 * MOBILE_CONFIG); ConfigParser stores what the app reads back from it: the doubts-on-chat product
 * per grade (file "doc_chat_product_config") and the paid-screen text. The service stops once the
 * answer, or a failure, is in; a failure keeps the values stored earlier.
 */
public class QuavodorAssetDownloadService extends Service implements OnAPIResponseListener {

    private static final String TAG = QuavodorAssetDownloadService.class.getSimpleName();
    private static final String MOBILE_CONFIG_TAG = "MOBILE_CONFIG";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ConfigManager(new ConfigParser(), this).getConfig(MOBILE_CONFIG_TAG);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        MLog.d(TAG, "Config downloaded");
        stopSelf();
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        MLog.e(TAG, "Config download failed: " + message);
        stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        MLog.e(TAG, "Config not readable: " + e.getMessage());
        stopSelf();
    }
}
