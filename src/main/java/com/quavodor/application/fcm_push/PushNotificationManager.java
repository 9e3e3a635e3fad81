/*
 * Registers this device's Firebase messaging token with a push-notification backend, and sends
 * notification status and tracking requests to it. The one-argument sendFirebaseTokenToServer
 * fetches the token asynchronously and passes a non-empty token to the two-argument form. That
 * form stops unless the user is logged in and SharedPrefUtils.isFCMTokenValid accepts the token.
 * It then builds the device map with getPushParams and posts it through a second
 * PushNotificationManager, which uses a PushNotificationParser and this instance as its listener.
 * On a successful response, onAPIResponse saves the token held in deviceAccessToken through
 * SharedPrefUtils.updateFCMAccessToken, so that field must be set before the post starts.
 */
package com.quavodor.application.fcm_push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PushNotificationManager extends Manager implements OnAPIResponseListener {
    public static final int OPEN_EVENT = 1;
    public static final int DELIVER_EVENT = 2;

    /**
     * Token of the registration in flight; set before the post and read back in onAPIResponse, so
     * it is saved only after the server reports success.
     */
    private String deviceAccessToken;

    public PushNotificationManager(ApiParser dataParser, OnAPIResponseListener apiResponseListener) {
        super(dataParser, apiResponseListener);
    }

    public PushNotificationManager(){
    }

    public PushNotificationManager(Dao theDao){
        super(theDao);
    }

    /**
     * Posts the device map to the devices endpoint; reqTag is the value PushNotificationParser
     * switches on, for example SEND_PUSH_NOTIFICATION_STATUS.
     */
    public void sendPushNotificationStatus(String reqTag, Map<String, String> theParams){
        String theBaseURl = "https://srv1.pushnotify.example/notificationapi/devices";
        postData(theBaseURl, null, theParams, reqTag);
    }

    /**
     * deviceId becomes a path segment and packageName a filter value, both concatenated into the
     * URL exactly as given.
     */
    public void getPushNotificationStatus(String reqTag,String deviceId,String packageName){
        String theBaseURl = "https://srv1.pushnotify.example/notificationapi/devices"+"/"+deviceId+"?fields=status&filters[package_id]="+packageName;
        getData(theBaseURl, null, reqTag);
    }

    public void postTrackingEventsOnServer(String reqTag, HashMap<String,String> mParams){
        // Tracking posts use mode=1 in the query; the REQ_TAG_TRACK_NOTIFICATIONS tag makes the
        // parser read the response with parseTrackNotificationResponse.
        String baseUrl = "https://srv1.pushnotify.example/notificationapi/track" +"?mode=1";
        postData(baseUrl, null, mParams, reqTag);
    }

    public void sendFirebaseTokenToServer(final Context context){
            // The token lookup finishes later on a callback, and only a success listener is
            // attached, so a failed lookup or an empty token sends nothing.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    final String deviceToken = instanceIdResult.getToken();
                    if(!TextUtils.isEmpty(deviceToken)){
                        sendFirebaseTokenToServer(context,deviceToken);
                    }
                }
            });
    }

    public void sendFirebaseTokenToServer (Context context, String deviceAccessToken) {
        AuthManager authManager= new AuthManager();
        // When the user is logged out, the method returns before the field changes, so no request
        // is made and no token is stored.
        if(!authManager.isUserLoggedIn())
            return;

        if(SharedPrefUtils.isFCMTokenValid(deviceAccessToken)) {
            // Must be assigned before the request starts, because onAPIResponse on this instance
            // reads it to save the token.
            this.deviceAccessToken = deviceAccessToken;
            Map<String, String> mPushParams = getPushParams(context, deviceAccessToken, 1, true);
            // Passing this as the listener sends the SEND_PUSH_NOTIFICATION_STATUS result to
            // onAPIResponse below, even though the request goes out through a separate instance.
            PushNotificationManager pushNotificationManager = new PushNotificationManager(new PushNotificationParser(), this);
            pushNotificationManager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS", mPushParams);
        }
    }


    /**
     * Builds the form fields for the device registration; isLoggedIn true adds logged_in=1, and
     * false adds isLogOut=1 instead. Unlike the three-argument overload, access_token is always
     * put, even when the token is empty.
     */
    public Map<String,String> getPushParams(Context context, String deviceAccessToken, int pushMode, boolean isLoggedIn){
        Map<String,String> mPushParams = new HashMap<>();
        mPushParams.put("package_id", context.getPackageName());
        mPushParams.put("device_id", CommonUtils.getUniqueDeviceId(context));
        mPushParams.put("os_version", "Android" + " " + Build.VERSION.RELEASE);
        mPushParams.put("app_version", CommonUtils.getVersion(context));
        if (isLoggedIn) {
            mPushParams.put("logged_in","1");
        }else {
            mPushParams.put("isLogOut","1");
        }
        mPushParams.put("push_mode","3");
        mPushParams.put("status","1");
        mPushParams.put("access_token",deviceAccessToken);
        // CommonUtils.isTablet decides between the Tab and Phone values of device_type.
        if (CommonUtils.isTablet(context))
            mPushParams.put("device_type","Tab");
        else
            mPushParams.put("device_type","Phone");
        return mPushParams;
    }

    /**
     * Same fields as the overload above, except that access_token is left out when the token is
     * null or empty.
     */
    public Map<String,String> getPushParams(Context context, String deviceAccessToken, boolean isLoggedIn){
        Map<String,String> mPushParams = new HashMap<>();
        mPushParams.put("package_id", context.getPackageName());
        mPushParams.put("device_id", CommonUtils.getUniqueDeviceId(context));
        mPushParams.put("os_version", "Android" + " " + Build.VERSION.RELEASE);
        mPushParams.put("app_version", CommonUtils.getVersion(context));
        if (isLoggedIn) {
            mPushParams.put("logged_in","1");
        }else {
            mPushParams.put("isLogOut","1");
        }
        mPushParams.put("status","1");
        if (!TextUtils.isEmpty(deviceAccessToken))
            mPushParams.put("access_token",deviceAccessToken);
        mPushParams.put("push_mode","3");
        if (CommonUtils.isTablet(context))
            mPushParams.put("device_type","Tab");
        else
            mPushParams.put("device_type","Phone");
        return mPushParams;
    }

    @Override
    public void onAPIResponse(AppData appData, String RequestType) {
        // A null or failed response leaves the stored token as it was.
        if(null != appData && appData.isSucceeded()){
            switch (RequestType){
                case "SEND_PUSH_NOTIFICATION_STATUS":
                    if(!TextUtils.isEmpty(deviceAccessToken)){
                        SharedPrefUtils.updateFCMAccessToken(deviceAccessToken);
                    }
                    break;

           }
       }
    }

    /**
     * Server and parsing errors are ignored, so the token is not saved and the field keeps its
     * value.
     */
    @Override
    public void onInternalServerError(String requestTag, String errorMsg) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

}
