/*
 * Turns API response text into AppData for the dashboard, choosing a parser by request tag. Only
 * GET_POPULAR_VIDEOS is handled: a status-1 JSON payload becomes a list of VideoData, and any
 * other payload becomes an error code and message on the returned AppData.
 */
package com.quavodor.modules.dashboard.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardParser implements ApiParser {
    /**
     * Unknown tags fall through and return null, so callers must handle a null result; a null tag
     * throws NullPointerException at the switch.
     */
    @Override
    public AppData parseApiResponse(String url, String response, String tag) throws JSONException {
        AppData data = null;
        switch (tag) {
            case "GET_POPULAR_VIDEOS":
                data = parseVideoListApiResponse(response);
                break;
        }
        return data;
    }
    /**
     * Success requires status to be exactly 1; if the data array is missing in that case,
     * JSONException reaches the caller.
     */
    private AppData parseVideoListApiResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject mainObj = new JSONObject(response);
        if (mainObj.has("status") && mainObj.getInt("status") == 1) {
            JSONArray dataArray = mainObj.getJSONArray("data");
            ArrayList<VideoData> arrayList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);
                VideoData videoData = new VideoData();
                // Only these six keys are copied; other projected fields such as slo_id stay unset
                // on each VideoData.
                if (object.has("title")) {
                    videoData.setTitle(object.getString("title"));
                }
                if (object.has("thumbnail")) {
                    videoData.setThumbnail(object.getString("thumbnail"));
                }
                if (object.has("full_video_path")) {
                    videoData.setFull_video_path(object.getString("full_video_path"));
                }
                if (object.has("file_name")) {
                    videoData.setFile_name(object.getString("file_name"));
                }
                if (object.has("subject_name")) {
                    videoData.setSubject_name(object.getString("subject_name"));
                }
                if (object.has("video_id")) {
                    videoData.setVideo_id(object.getString("video_id"));
                }
                arrayList.add(videoData);
            }
            data.setData(arrayList);
        } else {
            // An error object supplies the code and message, with optInt giving 0 for a missing
            // code; without an error object, a fixed message is set and the code is left
            // untouched.
            JSONObject errorObj = mainObj.optJSONObject("error");
            if(errorObj != null) {
                data.setErrorCode(errorObj.optInt("code"));
                data.setErrorMessage(errorObj.optString("message"));
            } else {
                data.setErrorMessage("Course not Found");
            }
        }
        return data;
    }
}
