package com.quavodor.stubserver;

import com.google.gson.JsonArray;

/**
 * A purchase of a product by a user, valid from start to end (ms). access lists what it unlocks:
 * {curriculum_id, course_id, subject_id, is_live, is_doubt_on_chat} rows. None exist at start; the
 * purchase endpoints add them.
 */
final class Order {

    final long orderId;
    final long userId;
    final int productId;
    final String productName;
    final String productDescription;
    final long startMillis;
    final long endMillis;
    final JsonArray access;

    Order(long orderId, long userId, int productId, String productName, String productDescription,
          long startMillis, long endMillis, JsonArray access) {
        this.orderId = orderId;
        this.userId = userId;
        this.productId = productId;
        this.productName = productName;
        this.productDescription = productDescription;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.access = access;
    }

    boolean isActive(long now) {
        return startMillis <= now && now < endMillis;
    }
}
