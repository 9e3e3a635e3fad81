package com.quavodor.stubserver;

import com.google.gson.JsonObject;

/**
 * E1 mobile config: DOC_PRODUCTS (the grade-to-price map of doubts on chat, sent as a JSON string)
 * and paidScreenText, from seed/config.json.
 */
final class ConfigHandler {

    private final Store store;

    ConfigHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/mobileapi/config", this::config);
    }

    private Reply config(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("DOC_PRODUCTS", Json.GSON.toJson(store.seed.config.getAsJsonObject("doc_products")));
        data.addProperty("paidScreenText", store.seed.configString("paid_screen_text"));
        return Reply.ok(Json.okA(data));
    }
}
