/*
 * Turns raw response text from the push backend into AppData, choosing the parsing by the request
 * tag the caller sent. Only the registration and tracking tags get parsed; every other tag yields
 * null.
 */
package com.quavodor.application.fcm_push;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationParser implements ApiParser {

    /**
     * reqTag is dereferenced with equals, so a null tag throws NullPointerException.
     */
    @Override
    public AppData parseApiResponse(String apiPath, String response, String reqTag) throws JSONException {
        // Only SEND_PUSH_NOTIFICATION_STATUS and REQ_TAG_TRACK_NOTIFICATIONS return a non-null
        // result. The other tags, and unknown ones, return null.
        if (reqTag.equals("GET_PUSH_NOTIFICATION_STATUS")){
            return null;
        }else if (reqTag.equals("SEND_PUSH_NOTIFICATION_STATUS")){
            return parseSendPushStatus(response);
        }else if (reqTag.equals("REQ_TAG_TRACK_NOTIFICATIONS")){
            return parseTrackNotificationResponse(response);
        }
        return null;
    }

    /**
     * A null response gives an AppData with no data set. A status compared case-insensitively to
     * "1" becomes "success" and any other status becomes "failed": {"status":"1"} gives success,
     * while {"status":0} is read as the string "0" and gives failed. A missing status key stores
     * an explanatory message instead.
     */
    private AppData parseTrackNotificationResponse(String response) throws JSONException {
        AppData appData = new AppData();
        if (null != response){
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.has("status")){
                String status = jsonObj.getString("status");
                if (status.equalsIgnoreCase("1")){
                    appData.setData("success");
                }else {
                    appData.setData("failed");
                }
            }else{
                appData.setData("Json does not contain Key named status");
            }
        }
        return appData;
    }

    /**
     * The response must parse as a JSON object, or a JSONException is thrown. When status is
     * present, code and message from an error object are copied, with optInt and optString giving
     * 0 and an empty string when they are missing. Without status, the raw text becomes the data.
     */
    public AppData parseSendPushStatus(String response) throws JSONException{

        AppData appData = new AppData();
        JSONObject jsonResponse = new JSONObject(response);
        if (jsonResponse.has("status")){
            if(jsonResponse.has("error")) {
                // getJSONObject throws when error exists but is not an object, for example
                // "error":"bad".
                JSONObject jsonError = jsonResponse.getJSONObject("error");
                appData.setErrorCode(jsonError.optInt("code"));
                appData.setErrorMessage(jsonError.optString("message"));
            }

            appData.setData(appData);

        }else {
            appData.setData(response);
        }
        return appData;
    }



}
