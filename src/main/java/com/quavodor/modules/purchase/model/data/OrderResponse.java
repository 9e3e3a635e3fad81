/*
 * Holds the ids of one created order as plain strings with getters and setters; nothing here
 * parses, checks or links them, and each stays null until its setter runs.
 */
package com.quavodor.modules.purchase.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Ids of a created purchase order (or of a Razorpay subscription order, which also carries the
 * subscription id).
 */
public class OrderResponse extends AppData {

    private String bookingId;
    private String orderId;
    private String paymentId;
    private String orderPaymentId;
    /**
     * Only the subscription flow carries a value here; a plain order leaves whatever was set, by
     * default null.
     */
    private String razorPaySubscriptionId;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public String getRazorPaySubscriptionId() {
        return razorPaySubscriptionId;
    }

    public void setRazorPaySubscriptionId(String razorPaySubscriptionId) {
        this.razorPaySubscriptionId = razorPaySubscriptionId;
    }
}
