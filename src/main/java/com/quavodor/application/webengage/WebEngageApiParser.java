/*
 * Parser handed to WebEngage API requests; it ignores the response and returns null every time.
 */
package com.quavodor.application.webengage;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;

public class WebEngageApiParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String requestType, String url) throws JSONException {
        return null;
    }
}
