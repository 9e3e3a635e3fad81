/*
 * Turns order-search responses into local records and profile updates, dispatching on the API tag.
 * For order search info it builds PurchasedProduct rows, stores them through ProductManager, sets
 * the profile's subscription status from whether any orders came back, and sends product tracking.
 * For paid info it flattens each order's access array into ProductAccessData rows, saves them, and
 * marks the profile subscribed when any access entry exists. An unknown tag returns null, and a
 * response without a status_code raises JSONException to the caller.
 */
package com.quavodor.modules.product.model.parser;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPurchaseParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String environment, String response, String apiTag) throws JSONException {

        switch (apiTag) {
            case "ORDER_SEARCH_INFO":
                return parsePurchasedProductInfo(response);
            case "ORDER_SEARCH_PAID_INFO":
                return parseOrderSearchPaidInfoResponse(response);
        }
        return null;
    }

    /**
     * The returned AppData never carries an error code here, even when the status is not 200;
     * callers see failure only as an empty order list.
     */
    private AppData parsePurchasedProductInfo(String response) throws JSONException {
        AppData mAppData = new AppData();
        JSONObject respJson = new JSONObject(response);
        ArrayList<PurchasedProduct> orders = new ArrayList<>();

        if (respJson.getInt("status_code") == 200) {
            if (respJson.has("data")) {
                JSONObject dataObj = respJson.getJSONObject("data");
                if (dataObj.has("orders")) {
                    if (dataObj.get("orders") instanceof JSONArray) {
                        JSONArray ordersJSONArray = dataObj.getJSONArray("orders");
                        // Rows are stored only for a non-empty array; an empty or missing array
                        // leaves the stored purchases as they were.
                        if (ordersJSONArray.length() > 0) {
                            int ordersCount = ordersJSONArray.length();
                            for (int i = 0; i < ordersCount; i++) {
                                JSONObject mObject = ordersJSONArray.getJSONObject(i);
                                PurchasedProduct mOrder = new PurchasedProduct();
                                // Unparseable or missing ids become -1, and missing names or
                                // descriptions become " --- ", so every order yields a row.
                                mOrder.setProductId(Utils.parseInt(mObject.optString("product_id"), -1));
                                mOrder.setProductName(AppUtils.parseString(mObject.optString("product_name"), " --- "));
                                mOrder.setUserId(Utils.parseInt(mObject.optString("user_id"), -1));
                                // Start and end dates are converted from date-time text to
                                // milliseconds.
                                mOrder.setStartDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(mObject.optString("product_start_date")));
                                mOrder.setEndDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(mObject.optString("product_end_date")));
                                mOrder.setProductDescription(AppUtils.parseString(mObject.optString("product_description"), " --- "));
                                orders.add(mOrder);
                            }
                            ProductManager productManger = new ProductManager();
                            productManger.persistPurchasedProductInfo(orders);
                        }
                    }
                }
            }
        }

        // This runs whatever the status code, so a failed or empty response sets the subscription
        // status to 0, while any parsed order sets it to 1.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            if (orders.isEmpty()) {
                newProfileData.setSubscriptionStatus(0);
            } else {
                newProfileData.setSubscriptionStatus(1);
            }
            AuthManager newProfileManager = new AuthManager();
            newProfileManager.updateUserProfile(newProfileData);
        }

        // Tracking is sent even when the list is empty.
        AppUtils.sendProductsWebEngageTracking(orders);

        return mAppData;
    }

    /**
     * A status other than 200, or a missing data object, sets error code 2; other shapes of data
     * return AppData with no error set.
     */
    private AppData parseOrderSearchPaidInfoResponse(String response) throws JSONException {

        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        int responseCode = jsonObject.getInt("status_code");

        if (responseCode == 200 && jsonObject.has("data")) {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            if (dataObj.has("orders")) {
                if (dataObj.get("orders") instanceof JSONArray) {
                    JSONArray ordersJSONArray = dataObj.getJSONArray("orders");
                    ArrayList<ProductAccessData> userAccessFilterList = new ArrayList<>();
                    boolean isPaidUser = false;
                    if (ordersJSONArray.length() > 0) {
                        for (int i = 0; i < ordersJSONArray.length(); i++) {
                            JSONObject orders = ordersJSONArray.getJSONObject(i);
                            // Each order must hold an access array; if one lacks it, getJSONArray
                            // throws and nothing is saved for this response.
                            JSONArray accessJSONArray = orders.getJSONArray("access");
                            // The flag only goes from false to true: one non-empty access array
                            // anywhere marks the user as paid.
                            if (isPaidUser == false) {
                                if (accessJSONArray.length() > 0) {
                                    isPaidUser = true;
                                }
                            }
                            for (int j = 0; j < accessJSONArray.length(); j++) {

                                JSONObject mFilterInfo = accessJSONArray.getJSONObject(j);

                                ProductAccessData userAccessFilter = new ProductAccessData();
                                // The user id is set only for a logged-in user id above 0;
                                // otherwise the row keeps the default user id, and the
                                // user-filtered checks in ProductManager will not match it.
                                if (QuavodorApplication.getInstance().getLoggedInUserId() > 0) {
                                    userAccessFilter.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                                }
                                // Each missing or unparseable field falls back to 0, which the
                                // access checks treat as no access (their flag tests need values
                                // above 0).
                                userAccessFilter.setBoardId(AppUtils.parseInt(mFilterInfo.optString("curriculum_id"), 0));
                                userAccessFilter.setCourseId(AppUtils.parseInt(mFilterInfo.optString("course_id"), 0));
                                userAccessFilter.setSubjectId(AppUtils.parseInt(mFilterInfo.optString("subject_id"), 0));
                                userAccessFilter.setIsLive(AppUtils.parseInt(mFilterInfo.optString("is_live"), 0));
                                userAccessFilter.setIsDoubtsOnChat(AppUtils.parseInt(mFilterInfo.optString("is_doubt_on_chat"), 0));
                                userAccessFilterList.add(userAccessFilter);
                            }
                        }
                        ProductManager productManager = new ProductManager();
                        // If every order had an empty access array this list is empty, and
                        // saveAccessList then keeps the old rows.
                        productManager.saveAccessList(userAccessFilterList);
                        // This only ever raises the status to 1; a response with no access does
                        // not lower it.
                        if (isPaidUser) {
                            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                            if (newProfileData != null) {
                                newProfileData.setSubscriptionStatus(1);
                                AuthManager newProfileManager = new AuthManager();
                                newProfileManager.updateUserProfile(newProfileData);
                            }
                        }
                    } else {
                        // An empty orders array clears the access table directly, so the user
                        // loses all stored access.
                        QuavodorApplication.getInstance().getHelper().clearAccessTable();
                    }
                }
            }
        } else {
            appData.setErrorCode(2);
        }

        return appData;
    }

}
