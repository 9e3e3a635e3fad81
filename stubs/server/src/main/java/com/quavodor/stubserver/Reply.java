package com.quavodor.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a handler answers: an HTTP status (200 for every answer the app's parsers read, errors
 * included), a JSON body and any Set-Cookie headers.
 */
final class Reply {

    final int status;
    final JsonElement body;
    final List<String> setCookies = new ArrayList<>();

    private Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply status(int status, JsonElement body) {
        return new Reply(status, body);
    }

    Reply cookie(String setCookie) {
        setCookies.add(setCookie);
        return this;
    }
}
