package com.quavodor.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What a handler answers: an HTTP status (200 for every answer the app's parsers read, errors
 * included), a JSON body and any Set-Cookie headers; or, for a file download, the file's bytes and
 * content type.
 */
final class Reply {

    final int status;
    final JsonElement body;
    final List<String> setCookies = new ArrayList<>();
    final byte[] file;
    final String contentType;

    private Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
        this.file = null;
        this.contentType = "application/json; charset=utf-8";
    }

    private Reply(byte[] file, String contentType) {
        this.status = 200;
        this.body = null;
        this.file = file;
        this.contentType = contentType;
    }

    static Reply file(byte[] bytes, String contentType) {
        return new Reply(bytes, contentType);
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
