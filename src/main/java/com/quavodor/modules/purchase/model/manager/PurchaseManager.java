/*
 * Keeps a local ORMLite cache of purchasable products in step with the purchase API and builds the
 * form requests for addresses, orders, payment checks and subscriptions. Sync calls store a
 * SyncProductListener, then start a second PurchaseManager built with a PurchaseParser and this
 * instance as its response listener, so the tag it sends comes back to this instance's
 * onAPIResponse. Cache writers run markPurchase on each product first, so its purchase flag and
 * end date come from the stored purchased products. The other request methods only assemble a URL
 * and a parameter map and pass them, with the caller's tag, to getData or postData.
 */
package com.quavodor.modules.purchase.model.manager;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.ProductCart;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.modules.purchase.pay_u.PayUHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseManager extends Manager implements OnAPIResponseListener {

    /**
     * Query-string suffix that begins with "&", so it must follow a URL that already has a "?".
     * Concatenated, it reads
     * "&fields=advanced.subscription_price,advanced.product_name,advanced.id,..." with each field
     * prefixed by "advanced.".
     */
    public static final String PRODUCTS_FIELDS_FILTERS = "&fields=advanced" + ".subscription_price" + ",advanced" + ".product_name" + ",advanced" + ".id" + ",advanced" + ".feature_summary" + ",advanced" + ".original_price" + ",advanced" + ".price_with_tax" + ",advanced" + ".description" + ",advanced" + ".subject_ids" + ",advanced" + ".subscription_type" + ",advanced" + ".tags";
    String API_PURCHASE_ORDER_SEARCH_API = "https://srv1.studyportal.example/purchaseapi/v1/" + "orderSearch";
    String URL_VALIDATE_PINCODE = "https://srv1.studyportal.example/locationapi/v1/cities/" + "_validate_pincode?pincode=";
    /**
     * Shared by every callback below and replaced on each sync call, so a second sync started
     * before the first finishes takes over its completion signal.
     */
    private SyncProductListener syncProductListener;

    public PurchaseManager() {
        super();
    }

    public PurchaseManager(Dao dao) {
        super(dao);
    }

    public PurchaseManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * The listener must be stored before the request starts, because the callbacks read the field.
     */
    public void syncSingleChapterProductAndPrices(SyncProductListener syncProductListener) {
        this.syncProductListener = syncProductListener;
        getSingleChapterMicroProduct();
    }

    /**
     * The child manager sends the "GET_ALL_MICRO_PRODUCTS" tag that onAPIResponse switches on.
     */
    public void syncAllMicroProducts(SyncProductListener syncProductListener) {
        this.syncProductListener = syncProductListener;
        PurchaseParser purchaseParser = new PurchaseParser();
        PurchaseManager purchaseManager = new PurchaseManager(purchaseParser, this);
        purchaseManager.getAllMicroProducts("GET_ALL_MICRO_PRODUCTS");
    }

    /*
      productType: 1 - PG Plus product
                   2 - deliverable product
     */

    private void getSingleChapterMicroProduct() {
        PurchaseParser purchaseParser = new PurchaseParser();
        PurchaseManager purchaseManager = new PurchaseManager(purchaseParser, this);
        purchaseManager.getSingleChapterMicroProduct("GET_SINGLE_CHAPTER_PRODUCT");
    }

    /**
     * Overload that does the fetch; the wrapper above supplies the tag that onAPIResponse expects.
     */
    private void getSingleChapterMicroProduct(String tag) {
        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "products/?type=all&filters=category_id:47&limit=1000";
        getData(url, null, tag);
    }

    public void getAllMicroProducts(String tag) {
        String filters = "";

        try {
            // Encodes the colons, pipe and comma of the filter so they travel as one query value.
            // If encoding throws, filters stays empty and the request goes out with no filter.
            filters = URLEncoder.encode("tag:PG_PLUS|is_active:1,2", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "products?type=advanced&filters=" + filters + PRODUCTS_FIELDS_FILTERS;
        getData(url, null, tag);
    }

    public void getProductDetail(String tag, int productId) {
        // productId is appended raw, so the request filters on exactly one product.
        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "products?type=advanced&filters=product_id:" + productId + PRODUCTS_FIELDS_FILTERS;
        getData(url, null, tag);
    }

    @Override
    public void onAPIResponse(AppData parsedData, String tag) {
        // Both known tags and every failure path end the same way, so the listener learns only
        // that the sync ended, not whether it worked. A successful response under any other tag
        // notifies no one.
        if (parsedData != null && parsedData.isSucceeded()) {
            switch (tag) {
                case "GET_ALL_MICRO_PRODUCTS":
                    if (syncProductListener != null) {
                        syncProductListener.onSyncComplete();
                    }
                    break;
                case "GET_SINGLE_CHAPTER_PRODUCT":
                    if (syncProductListener != null) {
                        syncProductListener.onSyncComplete();
                    }
                    break;
            }
        } else {
            if (syncProductListener != null) {
                syncProductListener.onSyncComplete();
            }
        }
    }

    @Override
    public void onInternalServerError(String tag, String message) {
        if (syncProductListener != null) {
            syncProductListener.onSyncComplete();
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        if (syncProductListener != null) {
            syncProductListener.onSyncComplete();
        }
    }

    public void updateProduct(MicroProduct product) {
        try {
            getHelper().getMicroProductsDao().update(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the product bought, with its end date, when the user's purchased products (E118
     * order_search_info, stored by ProductManager.persistPurchasedProductInfo) hold it.
     */
    public void markPurchase(MicroProduct product) throws SQLException {
        product.setIsPurchased(0);
        for (PurchasedProduct order : getHelper().getPurchasedProductsDao().queryForEq("productId", product.getProductId())) {
            product.setIsPurchased(1);
            product.setEndDateTimeStamp(order.getEndDate());
        }
    }

    public boolean isUserPaidForProductType(int productType) {
        boolean isPurchased = false;

        try {
            // Counts only cached rows for the logged-in user, with isPurchased 1 and the given
            // type. An SQLException is printed and the method reports false.
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId())
                    .and().eq("isPurchased", 1).and().eq("productType", productType);
            if (queryBuilder.countOf() > 0) {
                isPurchased = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isPurchased;
    }

    public MicroProduct getMicroProductByType(int productType) {
        List<MicroProduct> microProductList = null;
        MicroProduct microProduct = null;

        try {
            // limit(1) with no ordering, so when several rows share the type, the database decides
            // which one is returned. Null means none was found or the query failed.
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productType", productType);
            microProductList = queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                microProduct = microProductList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return microProduct;
    }

    public int getCourseIdOfTheProduct(int productType) {
        List<MicroProduct> microProductList = null;
        String courseIds;
        int courseId = -1;

        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productType", productType);
            microProductList = queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                // For a single id such as "#12#", the "#" marks are stripped to give "12", which
                // Utils.parseInt reads with -1 as the fallback. A value with a comma, such as
                // "#12#,#13#", names several courses and leaves the result at -1.
                courseIds = microProductList.get(0).getCourseIds();
                if (!courseIds.contains(",")) {
                    courseId = Utils.parseInt(courseIds.replaceAll("#", ""), -1);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return courseId;
    }

    public MicroProduct getMicroProductById(int productId) {
        List<MicroProduct> microProductList = null;
        MicroProduct microProduct = null;

        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productId", productId);
            microProductList = queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                microProduct = microProductList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return microProduct;
    }

    /**
     * Replaces the whole cache, but only when the list has items; a null or empty list keeps the
     * old rows. If clearing fails the inserts still run, and a failed insert skips only that
     * product.
     */
    public void addMicroProducts(List<MicroProduct> microProductList) {
        if (microProductList != null && microProductList.size() > 0) {
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), MicroProduct.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (MicroProduct microProduct : microProductList) {
                try {
                    markPurchase(microProduct);
                    getHelper().getMicroProductsDao().create(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Upserts by the entity's id without clearing, so cached products missing from the list stay
     * in place. Purchase state is recomputed before each write.
     */
    public void addORUpdateMicroProducts(List<MicroProduct> microProductList) {
        if (microProductList != null && microProductList.size() > 0) {

            for (MicroProduct microProduct : microProductList) {
                try {
                    markPurchase(microProduct);
                    getHelper().getMicroProductsDao().createOrUpdate(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Writes the given objects as they are, with no markPurchase, and touches only rows that
     * already exist.
     */
    public void updateMicroProductsList(List<MicroProduct> microProductList) {
        if (microProductList != null && microProductList.size() > 0) {
            for (MicroProduct microProduct : microProductList) {
                try {
                    getHelper().getMicroProductsDao().update(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one SQL UPDATE that sets the same orderId on every cached row whose productId is in the
     * list. A null or empty list sends nothing.
     */
    public void updateMicroProductsList(ArrayList<Integer> productList, String orderId) {
        if (productList != null && productList.size() > 0) {
            try {
                UpdateBuilder<MicroProduct, Integer> updateBuilder = getHelper().getMicroProductsDao().updateBuilder();
                updateBuilder.where().in("productId", productList);
                updateBuilder.updateColumnValue("orderId", orderId);
                updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<MicroProduct> getProductList() {
        List<MicroProduct> microProductList = new ArrayList<>();
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            // false means descending, so higher productType values come first. If the query
            // throws, the empty list created above is returned, never null.
            queryBuilder.orderBy("productType", false);
            microProductList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return microProductList;
    }

    public List<MicroProduct> getProductList(ArrayList<Integer> productListIds) {
        List<MicroProduct> microProductList = new ArrayList<>();

        // Returns an empty list without querying when no ids are given, so an IN clause is never
        // built from an empty list.
        if (productListIds != null && !productListIds.isEmpty()) {
            try {
                QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
                queryBuilder.where().in("productId", productListIds);
                queryBuilder.orderBy("productType", false);
                microProductList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return microProductList;
    }

    public boolean hasPGPlusProduct() {
        boolean hasPGPlusProduct = false;

        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            // Counts any cached row of this type, whether or not it is purchased.
            queryBuilder.where().eq("productType", 1);
            if (queryBuilder.countOf() > 0) {
                hasPGPlusProduct = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasPGPlusProduct;
    }

    public boolean hasDeliverableProduct() {
        boolean hasDeliverableProduct = false;

        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            // Like hasPGPlusProduct, but for productType 2; purchase state is ignored.
            queryBuilder.where().eq("productType", 2);
            if (queryBuilder.countOf() > 0) {
                hasDeliverableProduct = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasDeliverableProduct;
    }

    /**
     * Fetches every row with this productId and returns the first, or null. Unlike
     * getMicroProductById, the query has no limit.
     */
    public MicroProduct getProductByProductId(int productId) {
        List<MicroProduct> microProductList = new ArrayList<>();

        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("productId", productId);
            microProductList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (microProductList != null && microProductList.size() > 0) {
            return microProductList.get(0);
        }

        return null;
    }

    public void postAddressForShipmentOrder(String tag, Bundle addressDataBundle) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data[data][userId]", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        paramMap.put("data[data][countryId]", "" + addressDataBundle.getInt("countryId"));
        // Bundle.getInt returns 0 for a missing key, so countryId and stateId fall back to 0.
        // Pincode and address have their own text defaults.
        paramMap.put("data[data][pincode]", "" + addressDataBundle.getString("pincode", "000000"));
        paramMap.put("data[data][postalAddress]", "" + addressDataBundle.getString("address", "Not Available"));
        paramMap.put("data[data][stateId]", "" + addressDataBundle.getInt("stateId"));
        paramMap.put("data[data][cityId]", "" + addressDataBundle.getInt("cityId", 0));
        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "address";
        postData(url, null, paramMap, tag);
    }

    /**
     * Concatenating a null argument with "" sends the literal text "null". The micropayment flag
     * is the only difference in the body from postAddressForShipmentOrder.
     */
    public void postAddress(String tag, String countryCode, String zipCode, String address) {

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data[data][userId]", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        paramMap.put("data[data][countryCode]", countryCode + "");
        paramMap.put("data[data][pincode]", zipCode + "");
        paramMap.put("data[data][postalAddress]", address + "");
        paramMap.put("data[data][micropayment]", "true");

        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "address";
        postData(url, null, paramMap, tag);
    }

    //Taking Address Id from this method for creating order
    public void createPurchaseOrder(String tag, String addressId, ProductCart productCart,
                                    Bundle bundleIds, int orderPaymentMethodId) {

        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data[data][userId]", "" + profileData.getUserId());

        // Sends one indexed key per cart item. For example, a cart holding ids 5 and 9 gives
        // data[data][products][0]=5 and data[data][products][1]=9.
        for (int i = 0; i < productCart.getProductList().size(); i++) {
            paramMap.put("data[data][products][" + i + "]",
                    "" + productCart.getProductList().get(i).getProductId());
        }

        paramMap.put("data[data][email]", "" + profileData.getEmail());
        // The same cart total is sent as both paymentTotalAmount and amount.
        paramMap.put("data[data][paymentTotalAmount]", "" + productCart.getTotalPrice());
        paramMap.put("data[data][amount]", "" + productCart.getTotalPrice());
        // A method id of 4 is passed through; every other value is sent as 27.
        if (orderPaymentMethodId == 4) {
            paramMap.put("data[data][paymentModeId]", "4");
        } else {
            paramMap.put("data[data][paymentModeId]", "27");
        }

        // One address id fills the address, billing and shipping fields alike.
        paramMap.put("data[data][addressId]", "" + addressId);
        paramMap.put("data[data][billingAddressId]", "" + addressId);
        paramMap.put("data[data][shippingAddressId]", "" + addressId);
        paramMap.put("data[data][courseId]", "" + QuavodorApplication.getInstance().getCourseId());

        // Each id is optional and is added only when its exact key is present in the bundle, so
        // the key spelling here must match what callers put in.
        if (null != bundleIds) {
            if (bundleIds.containsKey("boardId")) {
                paramMap.put("data[data][currId]", "" + bundleIds.getString("boardId"));
            }
            if (bundleIds.containsKey("gradeId")) {
                paramMap.put("data[data][gradeId]", "" + bundleIds.getString("gradeId"));
            }
            if (bundleIds.containsKey("subjectId")) {
                paramMap.put("data[data][subjectId]", "" + bundleIds.getString("subjectId"));
            }
            if (bundleIds.containsKey("textbookID")) {
                paramMap.put("data[data][textbookId]", "" + bundleIds.getString("textbookID"));
            }
            if (bundleIds.containsKey("chapter1d")) {
                paramMap.put("data[data][chapterId]", "" + bundleIds.getString("chapter1d"));
            }
        }

        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "orders";
        postData(url, null, paramMap, tag);
    }

    public void verifyPayment(String tag, String orderId, String razorPayId) {
        Map<String, String> paramMap = new HashMap<>();
        // The same orderId is sent twice, once as the payment id and once inside the gateway data.
        paramMap.put("data[data][order_payment_id]", "" + orderId);
        paramMap.put("data[data][pg_data][upi_response][razorpay_payment_id]", "" + razorPayId);
        paramMap.put("data[data][pg_data][upi_orderPaymentId]", "" + orderId);

        String url = "https://srv1.studyportal.example/purchaseapi/v2/" + "paymentResponse";
        postData(url, null, paramMap, tag);
    }

    public void verifyPayUPayment(String tag, String payUParams) {
        Map<String, String> paramMap = new HashMap<>();
        // The whole gateway response string goes in one field for the server to check.
        paramMap.put("payuResponseData", "" + payUParams);

        String url = "https://srv1.studyportal.example/purchaseapi/v2/" + "payuResponse";
        postData(url, null, paramMap, tag);
    }

    public void unScribeOldApi(String tag, String pid) {
        // The user id goes in the URL path and the product id in the form body.
        String url = "https://srv1.studyportal.example/purchaseapi/v1/" + "unsubscribe" + "/" + QuavodorApplication.getInstance().getLoggedInUserId();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("productId", pid);

        postData(url, null, paramMap, tag);
    }

    public void getRazorpaySubscriptionId(String tag, int productId, int baseAmountInPaise, String addressId, String couponCode) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        paramMap.put("productId", productId + "");
        // The amount is sent as given, so callers must pass it in paise as the parameter name
        // says. The coupon code is sent under the key "token".
        paramMap.put("amount", baseAmountInPaise + "");
        paramMap.put("addressId", addressId);
        paramMap.put("token", couponCode + "");

        String url = "https://srv1.studyportal.example/purchaseapi/v2/" + "razorOrderSubscription";
        postData(url, null, paramMap, tag);
    }

    public void cancelRazorpaySubscription(String tag, String subscriptionId) {
        Map<String, String> paramMap = new HashMap<>();
        // The subscription id travels under the "productId" key.
        paramMap.put("productId", subscriptionId);
        paramMap.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");

        String url = "https://srv1.studyportal.example/purchaseapi/v2/" + "razorSubscriptionCancel";
        postData(url, null, paramMap, tag);
    }

    public void getPurchaseProduct(String tag, String userId) {
        String url = API_PURCHASE_ORDER_SEARCH_API;
        Map<String, String> paramMap = new HashMap<>();
        // Asks the order search for this user's active products in the order_search_info format.
        paramMap.put("data[data][filters][product_active]", "1");
        paramMap.put("data[data][type]", "order_search_info");
        paramMap.put("data[data][filters][user_id]", userId);
        postData(url, null, paramMap, tag);
    }

    public void validatePinCode(String tag,  String pinCode) {
        // The pin code is appended without encoding, and an empty header map is passed instead of
        // null.
        String url = URL_VALIDATE_PINCODE + pinCode;
        getData(url, new HashMap<String, String>(), tag);
    }

    public void getStatesListByCountryId(String tag, int countryId) {
        String url = "https://srv1.studyportal.example/commonapi/v1/" + "states?country_id=" + countryId;
        getData(url, null, tag);
    }

    public void getCitiesListByStateId(String tag, int stateId) {
        String url = "https://srv1.studyportal.example/commonapi/v1/" + "cities?state_id=" + stateId;
        getData(url, null, tag);
    }

    public void getPayURequestHash(String tag, String orderId, int amount) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();

        // A raw HashMap is used; only orderId and amount are sent when no profile is loaded.
        HashMap hashMap = new HashMap();
        hashMap.put("orderId", orderId + "");
        hashMap.put("amount", amount + "");

        if (profileData != null) {
            hashMap.put("name", profileData.getFirstName() + "");
            // Sanitise the email into a form PayU accepts
            hashMap.put("email", PayUHelper.sanitiseEmailForPayU(profileData.getEmail()) + "");
            // getMobile10 supplies the phone value; a null value is sent as the text "null".
            hashMap.put("phone", profileData.getMobile10() + "");
        }

        String url = "https://srv1.studyportal.example/purchaseapi/v2/" + "payuHash";
        postData(url, null, hashMap, tag);
    }

    /**
     * Called exactly once per sync callback, whatever the outcome, so callers can use it to stop
     * waiting or move on.
     */
    public interface SyncProductListener {
        void onSyncComplete();
    }
}
