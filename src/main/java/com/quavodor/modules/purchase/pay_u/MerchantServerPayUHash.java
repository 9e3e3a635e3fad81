/*
 * Holds what the merchant server worked out for one PayU order, so the device need not compute any
 * hash itself: eight hash strings for the payment and the SDK's other calls, plus the success and
 * failure URLs, the transaction id and the product info. Every field has a plain getter and setter
 * with no checks, so whatever the server sent, null included, passes through unchanged.
 */
package com.quavodor.modules.purchase.pay_u;

import com.quavodor.application.model.data.AppData;

/**
 * The PayU hashes and transaction details the merchant server computed for one order (payuHash
 * call). The SDK hashes are "" when the server sent none.
 */
public class MerchantServerPayUHash extends AppData {

    /**
     * Hash of the payment request; PayU recomputes it from the request fields and the merchant
     * salt, which this class never holds.
     */
    private String paymentHash;
    private String ibiboCodesHash;
    private String vas_for_mobile_sdk_hash;
    private String payment_related_details_for_mobile_sdk_hash;
    /**
     * The four user-card hashes each go with one card call (delete, fetch, edit, save) and are not
     * interchangeable.
     */
    private String delete_user_card_hash;
    private String fetch_user_cards_hash;
    private String edit_user_card_hash;
    private String save_user_card_hash;
    /**
     * PayU sends the result to sUrl on success and to fUrl on failure.
     */
    private String sUrl;
    private String fUrl;
    /**
     * txnid and productInfo are part of PayU's payment hash input, so both must reach PayU exactly
     * as the server hashed them or the payment is refused.
     */
    private String orderId;
    private String productInfo;

    public String getPaymentHash() {
        return paymentHash;
    }

    public void setPaymentHash(String paymentHash) {
        this.paymentHash = paymentHash;
    }

    public String getIbiboCodesHash() {
        return ibiboCodesHash;
    }

    public void setIbiboCodesHash(String ibiboCodesHash) {
        this.ibiboCodesHash = ibiboCodesHash;
    }

    public String getVas_for_mobile_sdk_hash() {
        return vas_for_mobile_sdk_hash;
    }

    public void setVas_for_mobile_sdk_hash(String vas_for_mobile_sdk_hash) {
        this.vas_for_mobile_sdk_hash = vas_for_mobile_sdk_hash;
    }

    public String getPayment_related_details_for_mobile_sdk_hash() {
        return payment_related_details_for_mobile_sdk_hash;
    }

    public void setPayment_related_details_for_mobile_sdk_hash(String payment_related_details_for_mobile_sdk_hash) {
        this.payment_related_details_for_mobile_sdk_hash = payment_related_details_for_mobile_sdk_hash;
    }

    public String getDelete_user_card_hash() {
        return delete_user_card_hash;
    }

    public void setDelete_user_card_hash(String delete_user_card_hash) {
        this.delete_user_card_hash = delete_user_card_hash;
    }

    public String getFetch_user_cards_hash() {
        return fetch_user_cards_hash;
    }

    public void setFetch_user_cards_hash(String fetch_user_cards_hash) {
        this.fetch_user_cards_hash = fetch_user_cards_hash;
    }

    public String getEdit_user_card_hash() {
        return edit_user_card_hash;
    }

    public void setEdit_user_card_hash(String edit_user_card_hash) {
        this.edit_user_card_hash = edit_user_card_hash;
    }

    public String getSave_user_card_hash() {
        return save_user_card_hash;
    }

    public void setSave_user_card_hash(String save_user_card_hash) {
        this.save_user_card_hash = save_user_card_hash;
    }

    /**
     * Success URL (the server's returnUrl).
     */
    public String getSUrl() {
        return sUrl;
    }

    public void setSUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    /**
     * Failure URL (the server's cancelUrl).
     */
    public String getFUrl() {
        return fUrl;
    }

    public void setFUrl(String fUrl) {
        this.fUrl = fUrl;
    }

    /**
     * PayU transaction id (txnid).
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }
}
