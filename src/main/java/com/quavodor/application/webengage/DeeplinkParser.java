/*
 * ApiParser for deep-link requests. Its switch holds only a default branch, so parseApiResponse
 * returns null for every response tag. The constructor taking an id stores it in chapterId.
 */
package com.quavodor.application.webengage;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;

import org.json.JSONException;

class DeeplinkParser implements ApiParser{

    String chapterId;
    public DeeplinkParser (){

    }

    public DeeplinkParser (String id){
        this.chapterId = id;
    }
    @Override
    public AppData parseApiResponse(String responceString, String requestString, String responseTag) throws JSONException {
        switch (responseTag) {
            default:
                break;
        }
        return null;
    }
}
