package com.quavodor.application.model.listener;

import com.quavodor.application.model.data.AppData;

import org.json.JSONException;

/**
 * Receives the outcome of one request made through a Manager. Every method gets the request tag
 * the caller passed, so one listener can serve several requests. WebService calls these on the
 * main thread.
 */
public interface OnAPIResponseListener {

    /**
     * The parsed result. It is null when the parser knows no case for the tag, when parsing failed
     * with something other than a JSONException, or when the first call to this method threw.
     */
    void onAPIResponse(AppData appData, String requestTag);

    /**
     * A transport failure: no network, an HTTP error status, an SSL error or a timeout. The
     * message is ready to show to the user.
     */
    void onInternalServerError(String message, String requestTag);

    /**
     * The response body could not be read as the JSON the parser expects.
     */
    void onAPIParsingException(JSONException e, String requestTag);
}
