package com.quavodor.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a handler answers: an HTTP status (200 for every answer the app's parsers read, errors
 * included), a JSON body (or the bytes of a file) and any Set-Cookie headers.
 */
final class Reply {

    final int status;
    final JsonElement body;
    final List<String> setCookies = new ArrayList<>();
    /**
     * Set for a file answer (an uploaded image): these bytes are sent instead of the JSON body.
     */
    byte[] bytes;
    String contentType;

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

    static Reply file(byte[] bytes, String contentType) {
        Reply reply = new Reply(200, null);
        reply.bytes = bytes;
        reply.contentType = contentType;
        return reply;
    }

    Reply cookie(String setCookie) {
        setCookies.add(setCookie);
        return this;
    }
}
