package com.quavodor.stubserver;

import com.google.gson.JsonObject;

/**
 * The server clock the dashboard's load reads through the app's ServerTimerHelper (api-surface.md
 * 4.4, tag get_server_time): {"server_time": epoch ms} of this server, so question-of-the-day
 * windows, tests and live classes are judged by one clock whatever the device's.
 */
final class DashboardHandler {

    void register(Router router) {
        router.get("/commonapi/v1/server_time", this::serverTime);
    }

    private Reply serverTime(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("server_time", System.currentTimeMillis());
        return Reply.ok(Json.okA(data));
    }
}
