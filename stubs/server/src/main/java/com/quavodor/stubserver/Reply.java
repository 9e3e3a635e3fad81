package com.quavodor.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a handler answers: an HTTP status (200 for every answer the app's parsers read, errors
 * included), a JSON body (or the bytes of a stored file) and any Set-Cookie headers.
 */
final class Reply {

    final int status;
    final JsonElement body;
    final byte[] bytes;
    final String contentType;
    final List<String> setCookies = new ArrayList<>();

    private Reply(int status, JsonElement body) {
        this(status, body, null, null);
    }

    private Reply(int status, JsonElement body, byte[] bytes, String contentType) {
        this.status = status;
        this.body = body;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply status(int status, JsonElement body) {
        return new Reply(status, body);
    }

    static Reply file(byte[] bytes, String contentType) {
        return new Reply(200, null, bytes, contentType);
    }

    Reply cookie(String setCookie) {
        setCookies.add(setCookie);
        return this;
    }
}
