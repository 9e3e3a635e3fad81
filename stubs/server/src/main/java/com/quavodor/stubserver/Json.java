package com.quavodor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Set;

/**
 * Gson helpers and the app's response envelopes (api-surface.md section 2): A = {"status":1,"data":..} /
 * {"status":0,"error":{"code","message"}}; C (purchase v1) = {"status_code":200,"data":..}.
 */
final class Json {

    /**
     * Error code the app treats as "session expired" (AppUtils.isSessionExpired checks error.code 3 before any
     * parser runs, then the screen logs the user out).
     */
    static final int SESSION_EXPIRED = 3;
    /**
     * Plain failure: the screens toast the message.
     */
    static final int FAILED = 0;
    /**
     * RegisterActivity offers "log in instead" for this code.
     */
    static final int ALREADY_REGISTERED = 12005;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static JsonObject okA(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o;
    }

    static JsonObject errorA(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("error", error(code, message));
        return o;
    }

    static JsonObject sessionExpiredA() {
        return errorA(SESSION_EXPIRED, "Session expired. Please log in again.");
    }

    static JsonObject okC(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.add("data", data);
        return o;
    }

    static JsonObject errorC(int statusCode, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", statusCode);
        o.addProperty("message", message);
        o.add("error", error(code, message));
        return o;
    }

    static JsonObject sessionExpiredC() {
        return errorC(401, SESSION_EXPIRED, "Session expired. Please log in again.");
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean arrayHasInt(JsonArray array, int value) {
        if (array == null) {
            return false;
        }
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the named keys (a "projection" query), in the object's own order; a dotted name
     * ("slo.noOfVideo") keeps its first part whole. A null or empty projection keeps everything.
     */
    static JsonObject project(JsonObject o, Set<String> projection) {
        if (projection == null || projection.isEmpty()) {
            return o;
        }
        JsonObject out = new JsonObject();
        for (String key : o.keySet()) {
            boolean wanted = projection.contains(key);
            for (String field : projection) {
                wanted |= field.startsWith(key + ".");
            }
            if (wanted) {
                out.add(key, o.get(key));
            }
        }
        return out;
    }

    /**
     * Numbers become strings, recursively: the content API answers numbers as numbers only when asked
     * with types=number.
     */
    static JsonElement numbersAsStrings(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (String key : e.getAsJsonObject().keySet()) {
                out.add(key, numbersAsStrings(e.getAsJsonObject().get(key)));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(numbersAsStrings(item));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return new JsonPrimitive(e.getAsJsonPrimitive().getAsString());
        }
        return e;
    }
}
