/*
 * Groups two string request tags in a nested interface, so each is implicitly public, static and
 * final.
 */
package com.quavodor.modules.product.constants;

public class ProductConstants {

    public interface  RequestTagConstants
    {
        String PURCHASED_PRODUCT_INFO = "ORDER_SEARCH_INFO";
        String USER_ACCESS_INFO = "ORDER_SEARCH_PAID_INFO";
    }
}
