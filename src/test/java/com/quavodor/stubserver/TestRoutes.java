package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Test code only: the route the tests call to do what the back office would, record that a user has
 * paid for a product. The server has it only when the tests start it (TestServerMain).
 *   POST /teststub/v1/orders  form userId, productName, days, access (JSON array of
 *        {curriculum_id, course_id, subject_id, is_live, is_doubt_on_chat}) -> A {order_id}
 */
final class TestRoutes {

    private final Store store;

    TestRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/teststub/v1/orders", this::addOrder);
    }

    private Reply addOrder(Request r) {
        long now = System.currentTimeMillis();
        User user = store.user(Long.parseLong(r.form("userId")));
        if (user == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such user " + r.form("userId")));
        }
        JsonArray access = JsonParser.parseString(r.form("access")).getAsJsonArray();
        long days = Long.parseLong(r.form("days"));
        Order order = store.addOrder(user.id, r.form("productName"), now, now + days * 86_400_000L, access);
        Log.event("Order " + order.orderId + " recorded for user " + user.id + " (test route)");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        return Reply.ok(Json.okA(data));
    }
}
