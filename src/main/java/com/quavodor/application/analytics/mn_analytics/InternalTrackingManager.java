package com.quavodor.application.analytics.mn_analytics;

import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own usage tracking. Each event is first stored in the TrackingData table and then
 * posted, together with any events still waiting, to TRACKING_URL as
 * {"events":[TrackingData.toJson(), ...]}. Rows are deleted only when the server answers
 * {"status":1}; otherwise they wait for the next event. One batch is in flight at a time.
 */
public class InternalTrackingManager extends Manager implements OnAPIResponseListener {

    private static final String TAG = InternalTrackingManager.class.getSimpleName();
    private static final String TRACKING_URL = "https://srv1.studyportal.example/commonapi/v1/activity_tracking";
    /**
     * Most events sent in one request; the rest go with the next one.
     */
    private static final long MAX_EVENTS_PER_BATCH = 100;

    private static InternalTrackingManager instance;

    /**
     * Label of the screen in front, set by MnActivityLifecycleCallbacks.
     */
    private String currentScreenName;
    /**
     * Ids of the rows in the batch being sent; empty when nothing is in flight.
     */
    private final List<Integer> idsInFlight = new ArrayList<>();

    private InternalTrackingManager() {
    }

    public static synchronized InternalTrackingManager getInstance() {
        if (instance == null) {
            instance = new InternalTrackingManager();
        }
        return instance;
    }

    synchronized void setCurrentScreenName(String screenName) {
        currentScreenName = screenName;
    }

    /**
     * A new event of the given type, already carrying the user, the course, the current screen
     * and the time; the caller adds the content ids and the feature id.
     */
    public synchronized TrackingData getOTypeSpecificTrackingInstance(String oType) {
        QuavodorApplication application = QuavodorApplication.getInstance();
        return new TrackingData()
                .setOType(oType)
                .setUserId(application.getLoggedInUserId())
                .setCourseId(application.getCourseId())
                .setScreenName(currentScreenName)
                .setCreatedAt(System.currentTimeMillis());
    }

    /**
     * Stores the event and sends what is waiting. May be called on any thread; the work runs on
     * the main thread, where requests are started.
     */
    public void sendInternalTracking(final TrackingData trackingData) {
        QuavodorApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getHelper().getTrackingDataDao().create(trackingData);
                } catch (SQLException e) {
                    Log.e(TAG, "Tracking event not stored", e);
                    return;
                }
                sendPendingEvents();
            }
        });
    }

    private void sendPendingEvents() {
        if (!idsInFlight.isEmpty() || !AppUtils.isInternetConnected(QuavodorApplication.getInstance())) {
            return;
        }
        List<TrackingData> pendingEvents;
        JSONArray events = new JSONArray();
        try {
            pendingEvents = getHelper().getTrackingDataDao().queryBuilder()
                    .orderBy("id", true)
                    .limit(MAX_EVENTS_PER_BATCH)
                    .query();
            for (TrackingData event : pendingEvents) {
                events.put(event.toJson());
            }
        } catch (SQLException | JSONException e) {
            Log.e(TAG, "Tracking events not read", e);
            return;
        }
        if (pendingEvents.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", events);
        } catch (JSONException e) {
            Log.e(TAG, "Tracking request not built", e);
            return;
        }
        for (TrackingData event : pendingEvents) {
            idsInFlight.add(event.getId());
        }
        new Manager(new TrackingResponseParser(), this)
                .postJSONRequest(TRACKING_URL, null, body, RequestTagConstants.SEND_ACTIVITY_TRACKING);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null && appData.isSucceeded()) {
            try {
                getHelper().getTrackingDataDao().deleteIds(idsInFlight);
            } catch (SQLException e) {
                Log.e(TAG, "Sent tracking events not deleted", e);
            }
        }
        idsInFlight.clear();
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        idsInFlight.clear();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        idsInFlight.clear();
    }

    /**
     * {"status":1} is success; anything else is an error with the server's code and message.
     */
    private static class TrackingResponseParser implements ApiParser {
        @Override
        public AppData parseApiResponse(String url, String response, String tag) throws JSONException {
            AppData appData = new AppData();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("status") != 1) {
                JSONObject error = jsonObject.optJSONObject("error");
                appData.setErrorCode(error != null ? error.optInt("code") : 0);
                appData.setErrorMessage(error != null ? error.optString("message") : "Tracking not accepted");
            }
            return appData;
        }
    }
}
