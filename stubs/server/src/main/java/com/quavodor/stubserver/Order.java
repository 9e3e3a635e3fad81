package com.quavodor.stubserver;

import com.google.gson.JsonArray;

/**
 * One product of a user's order, valid from start to end (ms). access lists what it unlocks:
 * {curriculum_id, course_id, subject_id, is_live, is_doubt_on_chat} rows. The products of one order
 * share its order id, order-payment id and total amount. Orders are created unpaid (E121); no
 * payment gateway answers this stand-in, so none is ever confirmed and an unpaid order unlocks
 * nothing.
 */
final class Order {

    final long orderId;
    final String orderPaymentId;
    final long userId;
    final int productId;
    final String productName;
    final String productDescription;
    final int amount;
    final int paymentModeId;
    final long addressId;
    final long startMillis;
    final long endMillis;
    final JsonArray access;
    /**
     * True only once a gateway has confirmed the payment.
     */
    boolean paid;
    /**
     * A monthly subscription renews until it is cancelled (E126).
     */
    boolean renews;

    Order(long orderId, String orderPaymentId, long userId, int productId, String productName, String productDescription,
          int amount, int paymentModeId, long addressId, long startMillis, long endMillis, JsonArray access) {
        this.orderId = orderId;
        this.orderPaymentId = orderPaymentId;
        this.userId = userId;
        this.productId = productId;
        this.productName = productName;
        this.productDescription = productDescription;
        this.amount = amount;
        this.paymentModeId = paymentModeId;
        this.addressId = addressId;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.access = access;
    }

    /**
     * Paid and running now.
     */
    boolean isActive(long now) {
        return paid && startMillis <= now && now < endMillis;
    }
}
