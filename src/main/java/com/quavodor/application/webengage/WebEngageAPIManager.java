/*
 * Sends server-side business events to the WebEngage REST API. The account licence code and API
 * key are read from the application manifest meta-data once, in a static initializer, and are
 * built into the endpoint URL and the bearer header. Requests go through the inherited
 * postJSONRequest.
 */
package com.quavodor.application.webengage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebEngageAPIManager extends Manager {
    private static String TRIGGER_THE_BUSINESS_EVENT_API;
    private static String apiKey = "";
    private static String licenceCode = "";

    static {
        // Must run before the URL is built, because it fills licenceCode. If the meta-data is
        // missing or cannot be read, the exception is caught and both values stay empty strings.
        initWebEngageLicenceCode();
        TRIGGER_THE_BUSINESS_EVENT_API = "https://api.webengage.com/v2/accounts/" + licenceCode + "/business/save-event";
    }

    public WebEngageAPIManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public WebEngageAPIManager() {
    }

    public WebEngageAPIManager(Dao dao) {
        super(dao);
    }

    /**
     * Posts eventData as JSON with a bearer token made from the manifest API key. eventName is
     * passed as the last argument to postJSONRequest.
     */
    public void sendBusinessEvent(String eventName, JSONObject eventData) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", "Bearer " + apiKey);
        headers.put("cache-control", "no-cache");
        headers.put("content-type", "application/json");

        postJSONRequest(TRIGGER_THE_BUSINESS_EVENT_API, headers, eventData, eventName);
    }

    private static void initWebEngageLicenceCode() {
        try {
            ApplicationInfo ai = QuavodorApplication.getInstance().getPackageManager().getApplicationInfo(QuavodorApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            Bundle applicationInfoDataBundle = ai.metaData;
            // metaData is null when the manifest has no meta-data entries. The resulting exception
            // is caught by the general catch below.
            licenceCode = applicationInfoDataBundle.getString("com.webengage.sdk.android.key", "");
            apiKey = applicationInfoDataBundle.getString("com.webengage.sdk.android.api.key", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApplicationObject", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
