package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Purchases (api-surface.md 4.12), envelope C. E118 orderSearch answers the user's stored orders:
 * type paid_info with what each order unlocks ("access"), type order_search_info with product and
 * dates; filters[product_active]=1 keeps orders running now. No orders exist until one is bought.
 */
final class PurchaseHandler {

    private final Store store;

    PurchaseHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/purchaseapi/v1/orderSearch", this::orderSearch);
    }

    private Reply orderSearch(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredC());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.form("data[data][filters][user_id]")))) {
            return Reply.ok(Json.errorC(403, Json.FAILED, "You can only search your own orders"));
        }
        String type = r.form("data[data][type]");
        boolean activeOnly = "1".equals(r.form("data[data][filters][product_active]"));
        long now = System.currentTimeMillis();
        if (!"paid_info".equals(type) && !"order_search_info".equals(type)) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Unknown search type " + type));
        }
        JsonArray orders = new JsonArray();
        for (Order order : store.orders(user.id, activeOnly, now)) {
            JsonObject o = new JsonObject();
            o.addProperty("order_id", order.orderId);
            o.addProperty("product_id", order.productId);
            o.addProperty("product_name", order.productName);
            o.addProperty("user_id", order.userId);
            o.addProperty("product_start_date", Store.dateTime(order.startMillis));
            o.addProperty("product_end_date", Store.dateTime(order.endMillis));
            if ("paid_info".equals(type)) {
                o.add("access", order.access != null ? order.access : new JsonArray());
            } else {
                o.addProperty("product_description", order.productDescription);
            }
            orders.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("orders", orders);
        return Reply.ok(Json.okC(data));
    }
}
