package com.quavodor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Test code only: the route the tests call to do what the back office would, record that a user has
 * paid for a product. The server has it only when the tests start it (TestServerMain).
 *   POST /teststub/v1/orders  form userId, and productId (a product of the seed: its name, validity and
 *        access; a monthly one renews until cancelled, E126) or productName, days, access (JSON array of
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
        JsonObject product = r.form("productId") == null ? null : store.seed.product(Integer.parseInt(r.form("productId")));
        if (r.form("productId") != null && product == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No such product " + r.form("productId")));
        }
        long orderId = store.newOrderId();
        Order order = product == null
                ? new Order(orderId, "T" + orderId, user.id, 0, r.form("productName"), r.form("productName"), 0, 0, 0, now,
                        now + Long.parseLong(r.form("days")) * 86_400_000L, JsonParser.parseString(r.form("access")).getAsJsonArray())
                : new Order(orderId, "T" + orderId, user.id, Json.i(product, "id"), Json.s(product, "product_name"),
                        Json.s(product, "description"), 0, 0, 0, now, now + Json.i(product, "validity_days") * 86_400_000L,
                        PurchaseHandler.access(product));
        order.paid = true;
        order.renews = product != null && "1".equals(Json.s(product, "subscription_type"));
        store.addOrder(order);
        Log.event("Order " + order.orderId + " recorded for user " + user.id + " (test route)");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        return Reply.ok(Json.okA(data));
    }
}
