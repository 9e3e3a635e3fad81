package com.quavodor.application.model.listener;

import org.json.JSONException;

/**
 * Lets a Volley request, which parses on a worker thread, report a parsing failure back to the
 * layer that owns the response listener.
 */
public interface ParsingExceptionCallback {

    /**
     * The parser threw a JSONException for the response body.
     */
    void onApiParsingException(JSONException e);

    /**
     * The parser threw any other exception.
     */
    void onException();
}
