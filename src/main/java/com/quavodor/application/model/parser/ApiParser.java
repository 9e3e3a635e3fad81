package com.quavodor.application.model.parser;

import com.quavodor.application.model.data.AppData;

import org.json.JSONException;

/**
 * Turns one response body into AppData. Each module has its own parser and picks the parsing
 * routine from the request tag.
 */
public interface ApiParser {

    /**
     * Called on a Volley worker thread (on the main thread for multipart uploads).
     *
     * @param url      the url the request was sent to
     * @param response the raw response body
     * @param tag      the request tag given to the manager
     * @return the parsed data, or null when the tag is not handled
     * @throws JSONException when the body is not the JSON the tag expects
     */
    AppData parseApiResponse(String url, String response, String tag) throws JSONException;
}
