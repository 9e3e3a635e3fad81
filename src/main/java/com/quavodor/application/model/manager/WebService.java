/*
 * Sends HTTP requests through the Volley queue held by the application singleton and reports every
 * outcome to one OnAPIResponseListener. GET, POST and JSON POST calls first wrap their arguments
 * in an MnRequest and run a SuperTabTask with this object as callback. Only when that task reports
 * a failed MnResponse does onSuperTabTaskResponse build and queue the real Volley request. PUT and
 * file uploads skip the task and queue their request at once. Each of the five request methods
 * overwrites the shared requestTag, apiUrl and methodType fields, and the response listeners and
 * error logging read those fields when results arrive, so they describe the most recent call on
 * this object.
 */
package com.quavodor.application.model.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultiPartRequest;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.data.MnRequest;
import com.quavodor.application.model.data.MnResponse;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.listener.ParsingExceptionCallback;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request and task objects built here are handed this object as their callback, so the class
 * is both the entry point for requests and the receiver of their results.
 */
class WebService implements WebServiceRules, ParsingExceptionCallback, SuperTabTaskCallback {
    /**
     * Receiver of every result and error. It is set once in the constructor and must be non-null;
     * only the error listener checks it for null.
     */
    private OnAPIResponseListener onApiResponseListener;

    private String TAG = WebService.class.getSimpleName();
    public static final String WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE = "Initialize webService first, using " +
            "another constructor of manager";
    /**
     * Method type of the latest call; the field is read only by logErrorOnOtherServers, since
     * onSuperTabTaskResponse uses a local of the same name.
     */
    private String methodType;
    /**
     * Params of the latest POST, PUT or upload. GET and JSON POST leave the previous value in
     * place, so error logs after those calls may carry params from an earlier request.
     */
    private Map<String, String> postParams;

    /**
     * String values stored in MnRequest and matched by the string switch in
     * onSuperTabTaskResponse, so they must stay distinct; GET, POST and JSON_POST are the only
     * ones with a send branch there.
     */
    private interface METHOD_TYPE {
        String GET = "get";
        String POST = "post";
        String UPLOAD_FILE = "upload file";
        String JSON_POST = "JSON post";
        String PUT = "put";
    }

    private String apiUrl;
    private ApiParser apiParser;
    /**
     * Tag reported to the listener by every callback in this class. It comes from the latest call,
     * not from the request that produced the result.
     */
    private String requestTag;
    private boolean shouldCacheTheResponse = false;
    /**
     * Passed into each AppDataRequest and MNJsonObjectRequest when it is built, and read by
     * responseOkOld only when a multipart response arrives.
     */
    boolean bypassSessionCheck = false;
    private Context context;

    public WebService(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        this.apiParser = apiParser;
        this.onApiResponseListener = onApiResponseListener;
        // Uses the application context rather than one passed in; it serves header building,
        // connectivity checks and analytics, so this object keeps no activity reference.
        context = QuavodorApplication.getInstance().getApplicationContext();
    }

    /**
     * Receives AppData already parsed by the request class; if the listener throws, it is called a
     * second time with null for the same tag.
     */
    private Response.Listener<AppData> responseOk = new Response.Listener<AppData>() {
        @Override
        public void onResponse(AppData response) {
            try {
                onApiResponseListener.onAPIResponse(response, requestTag);
            } catch (Exception e) {
                e.printStackTrace();
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        }
    };

    /**
     * Used only by the multipart upload, whose response arrives as a raw string, so session
     * checking and parsing happen here instead of in the request.
     */
    private Response.Listener<String> responseOkOld = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Log.e(TAG + " " + requestTag + " Response", " : " + response);
                AppData appData;
                // Unless bypassSessionCheck is set, AppUtils.isSessionExpired screens the raw body
                // first; an expired session skips parsing and yields an AppData with error code 3
                // and a fixed message.
                if (bypassSessionCheck || !AppUtils.isSessionExpired(response)) {
                    appData = apiParser.parseApiResponse(apiUrl, response, requestTag);
                } else {
                    appData = new AppData();
                    appData.setErrorCode(3);
                    appData.setErrorMessage("Session expired !!");
                }
                onApiResponseListener.onAPIResponse(appData, requestTag);
            } catch (JSONException e) {
                onApiResponseListener.onAPIParsingException(e, requestTag);
            } catch (Exception e) {
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        }
    };

    /**
     * Maps a Volley failure to one user message: connection refusals and SSL failures share a
     * network message, an error without a message gets a generic retry text, and otherwise
     * Volley's own message is shown. Every case except the no-connection one is also sent to
     * analytics.
     */
    private Response.ErrorListener responseNotOk = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG + " " + requestTag + " Server Error", " : " + error.getMessage());
            // The log line above runs first, so a missing listener still leaves a log entry but
            // skips both the message and analytics.
            if(onApiResponseListener==null)return;
            if (error instanceof NoConnectionError) {
                onApiResponseListener.onInternalServerError("Your Network is refusing to connect our servers, Please try again later", requestTag);
            } else if (error.getCause() instanceof SSLException) {
                onApiResponseListener.onInternalServerError("Your Network is refusing to connect our servers, Please try again later", requestTag);
                logErrorOnOtherServers(error, "pg_plus_SSL Server Error");
            } else if (error.getMessage() == null ) {
                onApiResponseListener.onInternalServerError("We were unable to complete your request. Give it another try, in a bit:)", requestTag);
                logErrorOnOtherServers(error, "pg_plus_Internal Server Error");
            } else {
                onApiResponseListener.onInternalServerError("" + error.getMessage(), requestTag);
                logErrorOnOtherServers(error,"pg_plus_Internal Server Error");
            }
        }
    };

    /**
     * Callback from SuperTabTask with the outcome for an MnRequest. Only a failed outcome leads to
     * a network call, chosen by the request's method type; a successful or null outcome, or an
     * UPLOAD_FILE or PUT type, does nothing here and does not notify the listener.
     */
    @Override
    public void onSuperTabTaskResponse(MnResponse mnResponse) {
        if (mnResponse != null && mnResponse.isFailed())
        {
            // The method type comes from the stored request, not the field, so the correct sender
            // runs even if a later call has already changed the field.
            String methodType = mnResponse.getMnRequest().getMethodType() ;
            switch (methodType){
                case METHOD_TYPE.GET :
                    sendGETRequestOnServer(mnResponse);

                    break ;

                case METHOD_TYPE.POST :
                    sendPOSTRequestOnServer(mnResponse);
                    break ;

                case METHOD_TYPE.JSON_POST :
                    sendJSONPostRequestOnServer(mnResponse);
                    break ;

                case METHOD_TYPE.UPLOAD_FILE:
                    break ;

                case METHOD_TYPE.PUT :
                    break ;
            }
        }

        else if (mnResponse != null) {
            String methodType = mnResponse.getMnRequest().getMethodType() ;
            switch (methodType){
                case METHOD_TYPE.GET :
                    break ;

                case METHOD_TYPE.POST :
                    break ;

                case METHOD_TYPE.JSON_POST :
                    break ;

                case METHOD_TYPE.UPLOAD_FILE:
                    break ;

                case METHOD_TYPE.PUT :
                    break ;
            }
        }
    }

    /**
     * Rebuilds a JSON POST from the stored MnRequest. Headers come from the request's own map when
     * present, else from the default API headers; the queue tag is the MnRequest's tag, which
     * cancelRequestByTag must match.
     */
    private void sendJSONPostRequestOnServer( final MnResponse mnResponse ){

        final MNJsonObjectRequest jsonRequest1 = new MNJsonObjectRequest(mnResponse.getMnRequest().getApiUrl(),
                mnResponse.getMnRequest().getRequestBody(), responseOk, responseNotOk, mnResponse.getMnRequest().getRequestTag(), apiParser,
                (SuperTabTaskCallback)this, bypassSessionCheck) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(mnResponse.getMnRequest().getRequestHeader()!=null){
                    return mnResponse.getMnRequest().getRequestHeader();
                }else {
                    return AppUtils.getApiRequestHeader(context);
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        jsonRequest1.setShouldCache(shouldCacheTheResponse);
        // When offline, the request is never queued and the listener gets an immediate error for
        // this tag; every sender in this class follows the same rule.
        if (AppUtils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(jsonRequest1, mnResponse.getMnRequest().getRequestTag());
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", mnResponse.getMnRequest().getRequestTag());
        }

    }


    /**
     * Same pattern as the JSON sender, but as a bodiless Volley GET whose reply AppDataRequest
     * turns into the AppData that responseOk receives.
     */
    private void sendGETRequestOnServer( final MnResponse mnResponse ){

        final AppDataRequest jsonRequest1 = new AppDataRequest(Request.Method.GET, mnResponse.getMnRequest().getApiUrl(), responseOk,
                responseNotOk, apiParser, mnResponse.getMnRequest().getRequestTag(), (SuperTabTaskCallback)this, bypassSessionCheck) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (mnResponse.getMnRequest().getRequestHeader() != null) {
                    return mnResponse.getMnRequest().getRequestHeader();
                } else {
                    return AppUtils.getApiRequestHeader(context);
                }
            }
        }; 
        jsonRequest1.setShouldCache(shouldCacheTheResponse);
        if (AppUtils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(jsonRequest1, mnResponse.getMnRequest().getRequestTag());
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", mnResponse.getMnRequest().getRequestTag());
        }
    }


    /**
     * POST variant: the form params stored in the MnRequest are supplied through getParams, which
     * Volley reads when it encodes the request body.
     */
    private void sendPOSTRequestOnServer( final MnResponse mnResponse ){

        final AppDataRequest jsonRequest1 = new AppDataRequest(Request.Method.POST, mnResponse.getMnRequest().getApiUrl(), responseOk,
                responseNotOk, apiParser, mnResponse.getMnRequest().getRequestTag(), (SuperTabTaskCallback)this, bypassSessionCheck) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(mnResponse.getMnRequest().getRequestHeader()!=null){
                    return mnResponse.getMnRequest().getRequestHeader();
                }else {
                    return AppUtils.getApiRequestHeader(context);
                }
            }

            @Override
            protected Map<String, String> getParams() {
                return mnResponse.getMnRequest().getParams();
            }
        };

        jsonRequest1.setShouldCache(shouldCacheTheResponse);
        if (AppUtils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(jsonRequest1, mnResponse.getMnRequest().getRequestTag());
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", mnResponse.getMnRequest().getRequestTag());
        }
    }

    /**
     * Records tag, URL and type for the listeners and logging, then hands an MnRequest to
     * SuperTabTask; the Volley GET is sent only if the task later reports failure.
     */
    @Override
    public void getData(final String apiUrl, final Map<String, String> requestHeader, String requestTag) {
        Log.e(TAG + " get " + requestTag + " URL", " : " + apiUrl);
        this.requestTag = requestTag;
        this.apiUrl = apiUrl;
        methodType = METHOD_TYPE.GET;

        MnRequest mnRequest = new MnRequest();
        mnRequest.setRequestTag(requestTag);
        mnRequest.setApiUrl(apiUrl);
        mnRequest.setMethodType(METHOD_TYPE.GET);
        mnRequest.setRequestHeader(requestHeader);
        MnRequest mnRequest1 = mnRequest;
        SuperTabTask superTabTask = new SuperTabTask(mnRequest1, (SuperTabTaskCallback) this);
        superTabTask.execute();
    }


    /**
     * POST counterpart of getData; a null params map is accepted and only changes which log line
     * is written.
     */
    @Override
    public void postData(final String apiUrl, final Map<String, String> requestHeader, final Map<String, String> postParams, String requestTag) {
        if (postParams != null) {
            Log.e(TAG + " post " + requestTag + " URL", " : " + apiUrl + " params : " + postParams.toString());
        } else {
            Log.e(TAG + " post " + requestTag + " URL", " : " + apiUrl);
        }
        this.requestTag = requestTag;
        this.apiUrl = apiUrl;
        methodType = METHOD_TYPE.POST;
        this.postParams = postParams;

        MnRequest mnRequest = new MnRequest();
        mnRequest.setRequestTag(requestTag);
        mnRequest.setApiUrl(apiUrl);
        mnRequest.setMethodType(METHOD_TYPE.POST);
        mnRequest.setRequestHeader(requestHeader);
        mnRequest.setParams(postParams);
        MnRequest mnRequest1 = mnRequest;
        SuperTabTask superTabTask = new SuperTabTask(mnRequest1, (SuperTabTaskCallback) this);
        superTabTask.execute();

    }

    /**
     * Unlike get and post, PUT bypasses SuperTabTask and goes straight to the Volley queue, with
     * headers and params taken from the arguments captured by the anonymous request.
     */
    @Override
    public void putData(final String apiUrl, final Map<String, String> requestHeader, final Map<String, String> postParams, final String requestTag) {
        if (postParams != null) {
            Log.e(TAG + " put " + requestTag + " URL", " : " + apiUrl + " params : " + postParams.toString());
        } else {
            Log.e(TAG + " put " + requestTag + " URL", " : " + apiUrl);
        }
        this.requestTag = requestTag;
        this.apiUrl = apiUrl;
        methodType = METHOD_TYPE.PUT;
        this.postParams = postParams;

        final AppDataRequest jsonRequest1 = new AppDataRequest(Request.Method.PUT, apiUrl, responseOk,
                responseNotOk, apiParser, requestTag, this, bypassSessionCheck) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(requestHeader!=null){
                    return requestHeader;
                }else {
                    return AppUtils.getApiRequestHeader(context);
                }
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };
        jsonRequest1.setShouldCache(shouldCacheTheResponse);
        if (AppUtils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(jsonRequest1, requestTag);
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", requestTag);
        }
    }

    /**
     * JSON bodies take the same SuperTabTask path. postParams must be non-null, because the log
     * line calls toString on it before anything else runs.
     */
    @Override
    public void postJSONRequest(final String apiUrl, final Map<String, String> requestHeader, final JSONObject postParams, String requestTag) {
        Log.e(TAG + " post JSON " + requestTag + " URL", " : " + apiUrl + " params : " + postParams.toString());
        this.requestTag = requestTag;
        this.apiUrl = apiUrl;
        methodType = METHOD_TYPE.JSON_POST;

        MnRequest mnRequest = new MnRequest();
        mnRequest.setRequestTag(requestTag);
        mnRequest.setApiUrl(apiUrl);
        mnRequest.setMethodType(METHOD_TYPE.JSON_POST);
        mnRequest.setRequestHeader(requestHeader);
        mnRequest.setRequestBody(postParams);
        MnRequest mnRequest1 = mnRequest;

        SuperTabTask superTabTask = new SuperTabTask(mnRequest1, (SuperTabTaskCallback) this);
        superTabTask.execute();

    }

    /**
     * Multipart upload sent straight to Volley. Its string reply goes to responseOkOld, the only
     * place in this class where AppUtils.isSessionExpired runs. postParams must be non-null
     * because of the log line.
     */
    @Override
    public void uploadFiles(final String apiUrl, final Map<String, String> requestHeader, final Map<String, String> postParams, Map<String, File> fileList, String requestTag, Map<String, String> extraParams) {
        Log.e(TAG + " post multipart " + requestTag + " URL", " : " + apiUrl + " params : " + postParams.toString());
        this.requestTag = requestTag;
        this.apiUrl = apiUrl;
        methodType = METHOD_TYPE.UPLOAD_FILE;
        this.postParams = postParams;

        MultiPartRequest multiPartRequest = new MultiPartRequest(apiUrl, responseOkOld, responseNotOk, fileList, postParams, extraParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if(requestHeader!=null){
                    return requestHeader;
                }else {
                    return AppUtils.getApiRequestHeader(context);
                }
            }
        };

        multiPartRequest.setShouldCache(shouldCacheTheResponse);
        if (AppUtils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(multiPartRequest, requestTag);
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", requestTag);
        }

    }

    /**
     * Matches the tag given to addToRequestQueue, which is always the requestTag passed to the
     * request method.
     */
    @Override
    public void cancelRequestByTag(String tag) {
        QuavodorApplication.getInstance().cancelPendingRequests(tag);
    }


    /**
     * This method is used to retrieve parsing exceptions from other layers (ie Volley)
     *
     * @param e Parsing exception object
     */
    @Override
    public void onApiParsingException(final JSONException e) {
        // Posts to the main looper so the listener is always called on the main thread, whichever
        // thread raised the exception; requestTag is read when the runnable runs, not when it is
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onApiResponseListener.onAPIParsingException(e, requestTag);
            }
        });
    }

    /**
     * This method is used to retrieve any general exceptions from other layers (ie Volley)
     */
    @Override
    public void onException() {
        // Same main-thread hand-off; a general failure is reported to the listener as a null
        // AppData.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        });
    }

    /**
     * Builds a property map from the shared fields, skipping nulls, for
     * AppUtils.trackWebEngageEvent, then a smaller Firebase bundle with the URL and, when a
     * network response exists, its status code. Example: a 500 reply to a login URL sends response
     * code 500 in both; with no network response only the URL goes to Firebase.
     */
    private void logErrorOnOtherServers(VolleyError error, String eventNmae) {
        Map<String, Object> propertyValues = new HashMap<>();
        if (apiUrl != null)
            propertyValues.put("error url", apiUrl);
        if (postParams != null)
            propertyValues.put("post params", postParams.toString());
        if (methodType != null)
            propertyValues.put("method type", methodType);
        if (requestTag != null)
            propertyValues.put("request tag", requestTag);
        if (error.networkResponse != null)
            propertyValues.put("response code", error.networkResponse.statusCode);
        if (error.getMessage() != null) {
            propertyValues.put("error message", "" + error.getMessage());
        } else {
            propertyValues.put("error message", "no message");
        }
        AppUtils.trackWebEngageEvent(eventNmae, propertyValues);
        if (error.networkResponse != null) {
            Bundle params = new Bundle();
            // Concatenating with an empty string writes the text null when no URL has been
            // recorded, whereas the map above omits the key.
            params.putString("error url", "" + apiUrl);
            params.putInt("response code", error.networkResponse.statusCode);
            AppUtils.sendFireBaseAnalyticsEvent(context, eventNmae, params);
        } else {
            Bundle params = new Bundle();
            params.putString("error url", "" + apiUrl);
            AppUtils.sendFireBaseAnalyticsEvent(context, eventNmae, params);
        }
    }

    /**
     * shouldCacheTheResponse attribute can be set to true to cache the response of the request
     * By default its set to false
     * User can set this attribute to true any time before the request is made and once the request is made using the
     * same WebService object the user can change the value but the change will only take effect when next request is made
     * and not before it
     *
     * @param shouldCacheTheResponse A boolean flag to set the response caching
     */
    public void setShouldCacheTheResponse(boolean shouldCacheTheResponse) {
        this.shouldCacheTheResponse = shouldCacheTheResponse;
    }

    /**
     * Takes effect for requests built after the call; uploads also read it when their response
     * arrives.
     */
    public void setBypassSessionCheck(boolean bypassSessionCheck) {
        this.bypassSessionCheck = bypassSessionCheck;
    }
}
