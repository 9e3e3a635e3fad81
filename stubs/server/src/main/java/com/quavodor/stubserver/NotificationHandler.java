package com.quavodor.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Push registration (api-surface.md 4.13, E131): the app posts its FCM token with its device's
 * details; the registration is kept per package and device, for the user of the session when it
 * says logged_in=1.
 */
final class NotificationHandler {

    private final Store store;

    NotificationHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/notificationapi/devices", this::registerDevice);
    }

    private Reply registerDevice(Request r) {
        String packageId = r.form("package_id");
        String deviceId = r.form("device_id");
        if (packageId == null || packageId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "package_id and device_id are required"));
        }
        boolean loggedIn = "1".equals(r.form("logged_in"));
        User user = store.sessionUser(r);
        if (loggedIn && user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject device = new JsonObject();
        for (Map.Entry<String, String> field : r.formFields().entrySet()) {
            device.addProperty(field.getKey(), field.getValue());
        }
        if (loggedIn) {
            device.addProperty("user_id", user.id);
        }
        store.pushDevices.put(packageId + "/" + deviceId, device);
        return Reply.ok(Json.okA(device));
    }
}
