package com.quavodor.application.controller;

import android.os.SystemClock;

import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide clock that follows the server rather than the device, so a wrong phone clock does not
 * open tests or classes early. Once the server time has been fetched, a timer runs from that
 * moment on the device's monotonic clock and getCurrentTimeInMillis reads it. Until then, and
 * after stopTimer, the device clock is returned.
 * <p>
 * Server time: GET SERVER_TIME_URL answers {"status":1,"data":{"server_time":&lt;epoch ms&gt;}}.
 */
public class ServerTimerHelper implements OnAPIResponseListener {

    private static final String SERVER_TIME_URL = "https://srv1.studyportal.example/commonapi/v1/server_time";

    /**
     * Receives the current time once it is known.
     */
    public interface ServerTimeListener {
        void onServerTime(long currentTimeInMillis);
    }

    private static ServerTimerHelper instance;

    private boolean timerRunning = false;
    private long serverTimeAtSync;
    private long elapsedRealtimeAtSync;
    /**
     * Listeners waiting for the request in flight; all get the same answer.
     */
    private final List<ServerTimeListener> waitingListeners = new ArrayList<>();

    private ServerTimerHelper() {
    }

    public static synchronized ServerTimerHelper getInstance() {
        if (instance == null) {
            instance = new ServerTimerHelper();
        }
        return instance;
    }

    /**
     * Server time while the timer runs, device time otherwise. Safe on any thread.
     */
    public synchronized long getCurrentTimeInMillis() {
        if (timerRunning) {
            return serverTimeAtSync + (SystemClock.elapsedRealtime() - elapsedRealtimeAtSync);
        }
        return System.currentTimeMillis();
    }

    /**
     * Calls the listener at once while the timer runs. Otherwise fetches the server time first
     * (call on the main thread); if that fails, the listener gets the device time so the caller
     * can still go on.
     */
    public void getCurrentTimeInMillis(ServerTimeListener listener) {
        boolean fetchServerTime = false;
        synchronized (this) {
            if (!timerRunning) {
                waitingListeners.add(listener);
                // Only the first waiting listener sends the request; later ones share its answer.
                if (waitingListeners.size() > 1) {
                    return;
                }
                fetchServerTime = true;
            }
        }
        if (fetchServerTime) {
            new Manager(new ServerTimeParser(), this).getData(SERVER_TIME_URL, null, RequestTagConstants.GET_SERVER_TIME_REQ_TAG);
        } else {
            listener.onServerTime(getCurrentTimeInMillis());
        }
    }

    /**
     * The next getCurrentTimeInMillis(listener) fetches the server time again.
     */
    public synchronized void stopTimer() {
        timerRunning = false;
    }

    private synchronized void startTimer(long serverTime) {
        serverTimeAtSync = serverTime;
        elapsedRealtimeAtSync = SystemClock.elapsedRealtime();
        timerRunning = true;
    }

    private void notifyWaitingListeners() {
        List<ServerTimeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(waitingListeners);
            waitingListeners.clear();
        }
        long now = getCurrentTimeInMillis();
        for (ServerTimeListener listener : listeners) {
            listener.onServerTime(now);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null && appData.isSucceeded() && appData.getData() instanceof Long) {
            startTimer((Long) appData.getData());
        }
        notifyWaitingListeners();
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        notifyWaitingListeners();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        notifyWaitingListeners();
    }

    /**
     * Reads the server_time reply: the time on success, the error code and message otherwise.
     */
    private static class ServerTimeParser implements ApiParser {
        @Override
        public AppData parseApiResponse(String url, String response, String tag) throws JSONException {
            AppData appData = new AppData();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("status") == 1) {
                appData.setData(jsonObject.getJSONObject("data").getLong("server_time"));
            } else {
                JSONObject error = jsonObject.optJSONObject("error");
                appData.setErrorCode(error != null ? error.optInt("code") : 0);
                appData.setErrorMessage(error != null ? error.optString("message") : "Server time unavailable");
            }
            return appData;
        }
    }
}
