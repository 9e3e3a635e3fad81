package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purchases (api-surface.md 4.12): the product catalogue (E119), shipment addresses with their state
 * and city lists (E120, E128, E129), orders (E121), the PayU request hash (E124), payment verification
 * (E122, E123), cancelling a subscription (E126) and the order search (E118). v1 answers in envelope
 * C, v2 and commonapi in A. Orders are stored unpaid: no gateway answers this stand-in, so
 * verification finds every order unpaid and nothing is unlocked. E118 answers the user's stored
 * orders: type paid_info with what each order unlocks ("access"), type order_search_info with
 * product and dates; filters[product_active]=1 keeps the paid orders running now.
 */
final class PurchaseHandler {

    private static final int MODE_PAYU = 4;
    private static final int MODE_RAZORPAY = 27;
    private static final Set<String> PRODUCT_FILTERS = new HashSet<>(Arrays.asList("tag", "is_active", "product_id"));

    private final Store store;

    PurchaseHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/purchaseapi/v1/orderSearch", this::orderSearch);
        router.get("/purchaseapi/v1/products", this::products);
        router.post("/purchaseapi/v1/address", this::address);
        router.post("/purchaseapi/v1/orders", this::createOrder);
        router.post("/purchaseapi/v2/payuHash", this::payuHash);
        router.post("/purchaseapi/v2/payuResponse", this::verifyPayU);
        router.post("/purchaseapi/v2/paymentResponse", this::verifyRazorpay);
        router.post("/purchaseapi/v2/razorSubscriptionCancel", this::cancelSubscription);
        router.get("/commonapi/v1/states", this::states);
        router.get("/commonapi/v1/cities", this::cities);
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
                o.add("access", order.paid ? order.access : new JsonArray());
            } else {
                o.addProperty("product_description", order.productDescription);
            }
            orders.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("orders", orders);
        return Reply.ok(Json.okC(data));
    }

    /**
     * E119: the products matching every condition of filters ("tag:PG_PLUS|is_active:1,2", a
     * condition's values are alternatives), with the fields named in fields ("advanced.&lt;name&gt;,...").
     */
    private Reply products(Request r) {
        Map<String, Set<String>> filters = new HashMap<>();
        String rawFilters = AuthHandler.trim(r.query("filters"));
        for (String condition : rawFilters.isEmpty() ? new String[0] : rawFilters.split("\\|")) {
            int colon = condition.indexOf(':');
            String key = colon < 0 ? condition : condition.substring(0, colon);
            if (colon < 0 || !PRODUCT_FILTERS.contains(key)) {
                return Reply.ok(Json.errorC(400, Json.FAILED, "Unknown product filter " + condition));
            }
            filters.put(key, new HashSet<>(Arrays.asList(condition.substring(colon + 1).split(","))));
        }
        Set<String> fields = new LinkedHashSet<>();
        for (String field : AuthHandler.trim(r.query("fields")).split(",")) {
            if (field.startsWith("advanced.")) {
                fields.add(field.substring("advanced.".length()));
            }
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : store.seed.products) {
            JsonObject p = e.getAsJsonObject();
            if (!matches(filters.get("tag"), Arrays.asList(Json.s(p, "tags").split(",")))
                    || !matches(filters.get("is_active"), Arrays.asList(Json.s(p, "is_active")))
                    || !matches(filters.get("product_id"), Arrays.asList(Json.s(p, "id")))) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", Json.i(p, "id"));
            out.addProperty("product_name", Json.s(p, "product_name"));
            out.addProperty("price_with_tax", Json.i(p, "price_with_tax"));
            out.addProperty("original_price", Json.i(p, "original_price"));
            out.addProperty("subject_ids", Json.s(p, "subject_ids"));
            out.addProperty("feature_summary", Json.s(p, "feature_summary"));
            out.addProperty("description", Json.s(p, "description"));
            out.addProperty("tags", Json.s(p, "tags"));
            out.addProperty("subscription_type", Json.s(p, "subscription_type"));
            products.add(Json.project(out, fields));
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        return Reply.ok(Json.okC(data));
    }

    private static boolean matches(Set<String> wanted, List<String> values) {
        if (wanted == null) {
            return true;
        }
        for (String value : values) {
            if (wanted.contains(value.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * E120 (shipment form): a state of the country, optionally one of its cities, a 6-digit pin code
     * and the postal address; answers the new address id.
     */
    private Reply address(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredC());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.form("data[data][userId]")))) {
            return Reply.ok(Json.errorC(403, Json.FAILED, "You can only add your own address"));
        }
        int countryId = AuthHandler.parseInt(r.form("data[data][countryId]"));
        int stateId = AuthHandler.parseInt(r.form("data[data][stateId]"));
        int cityId = AuthHandler.parseInt(r.form("data[data][cityId]"));
        String pincode = AuthHandler.trim(r.form("data[data][pincode]"));
        String postalAddress = AuthHandler.trim(r.form("data[data][postalAddress]"));
        JsonObject state = store.seed.state(stateId);
        if (state == null || Json.i(state, "country_id") != countryId) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Please select your state"));
        }
        JsonObject city = store.seed.city(cityId);
        if (cityId != 0 && (city == null || Json.i(city, "state_id") != stateId)) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Please select a city of your state"));
        }
        if (!pincode.matches("\\d{6}")) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Please enter a valid pin code"));
        }
        if (postalAddress.isEmpty()) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Please enter your address"));
        }
        Store.Address address = store.addAddress(user.id, countryId, stateId, cityId, pincode, postalAddress);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(address.id));
        return Reply.ok(Json.okC(data));
    }

    /**
     * E121: an unpaid order of products on sale, to one of the user's addresses, for exactly their
     * total price, paid through PayU (4) or Razorpay (27).
     */
    private Reply createOrder(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredC());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.form("data[data][userId]")))) {
            return Reply.ok(Json.errorC(403, Json.FAILED, "You can only order for yourself"));
        }
        List<JsonObject> products = new ArrayList<>();
        int total = 0;
        for (int i = 0; r.form("data[data][products][" + i + "]") != null; i++) {
            JsonObject product = store.seed.product(AuthHandler.parseInt(r.form("data[data][products][" + i + "]")));
            if (product == null || Json.i(product, "is_active") == 0) {
                return Reply.ok(Json.errorC(400, Json.FAILED, "This product is not on sale"));
            }
            products.add(product);
            total += Json.i(product, "price_with_tax");
        }
        if (products.isEmpty()) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Please choose a product"));
        }
        long addressId = AuthHandler.parseInt(r.form("data[data][addressId]"));
        for (String key : new String[]{"addressId", "billingAddressId", "shippingAddressId"}) {
            Store.Address address = store.address(AuthHandler.parseInt(r.form("data[data][" + key + "]")));
            if (address == null || address.userId != user.id) {
                return Reply.ok(Json.errorC(400, Json.FAILED, "Please add your address"));
            }
        }
        if (AuthHandler.parseInt(r.form("data[data][amount]")) != total
                || AuthHandler.parseInt(r.form("data[data][paymentTotalAmount]")) != total) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "The amount does not match the price of the products"));
        }
        int mode = AuthHandler.parseInt(r.form("data[data][paymentModeId]"));
        if (mode != MODE_PAYU && mode != MODE_RAZORPAY) {
            return Reply.ok(Json.errorC(400, Json.FAILED, "Unknown payment mode"));
        }
        long orderId = store.newOrderId();
        String orderPaymentId = "OP" + orderId;
        long now = System.currentTimeMillis();
        for (JsonObject p : products) {
            Order order = new Order(orderId, orderPaymentId, user.id, Json.i(p, "id"), Json.s(p, "product_name"),
                    Json.s(p, "description"), total, mode, addressId, now, now + Json.i(p, "validity_days") * 86_400_000L,
                    access(p));
            order.renews = "1".equals(Json.s(p, "subscription_type"));
            store.addOrder(order);
        }
        Log.event("Order " + orderId + " of user " + user.id + " created unpaid, total " + total);
        JsonObject data = new JsonObject();
        data.addProperty("booking_id", "BK" + orderId);
        data.addProperty("order_id", String.valueOf(orderId));
        data.addProperty("payment_id", "PY" + orderId);
        data.addProperty("order_payment_id", orderPaymentId);
        return Reply.ok(Json.okC(data));
    }

    /**
     * What a paid product unlocks: one access row per subject of the product.
     */
    static JsonArray access(JsonObject product) {
        JsonArray access = new JsonArray();
        for (String subjectId : Json.s(product, "subject_ids").split(",")) {
            JsonObject row = new JsonObject();
            row.addProperty("curriculum_id", Json.i(product, "curriculum_id"));
            row.addProperty("course_id", Json.i(product, "course_id"));
            row.addProperty("subject_id", AuthHandler.parseInt(subjectId));
            row.addProperty("is_live", Json.i(product, "is_live"));
            row.addProperty("is_doubt_on_chat", Json.i(product, "is_doubt_on_chat"));
            access.add(row);
        }
        return access;
    }

    /**
     * The user's unpaid order with this order-payment id, or an empty list.
     */
    private List<Order> unpaidOrder(User user, String orderPaymentId) {
        List<Order> order = store.ordersOfPayment(AuthHandler.trim(orderPaymentId));
        return order.isEmpty() || order.get(0).userId != user.id || order.get(0).paid ? new ArrayList<>() : order;
    }

    /**
     * E124: a new PayU transaction for the user's unpaid order, for its amount, with the request
     * checksum: SHA-512 of txnid|amount|productinfo|name|email|salt.
     */
    private Reply payuHash(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        List<Order> order = unpaidOrder(user, r.form("orderId"));
        if (order.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "No unpaid order " + r.form("orderId")));
        }
        String amount = AuthHandler.trim(r.form("amount"));
        if (AuthHandler.parseInt(amount) != order.get(0).amount) {
            return Reply.ok(Json.errorA(Json.FAILED, "The amount does not match the order"));
        }
        List<String> names = new ArrayList<>();
        for (Order o : order) {
            names.add(o.productName);
        }
        String productInfo = String.join(", ", names);
        String txnId = store.newTransaction(order.get(0).orderPaymentId);
        String checksum = sha512(txnId + "|" + amount + "|" + productInfo + "|" + AuthHandler.trim(r.form("name")) + "|"
                + AuthHandler.trim(r.form("email")) + "|" + store.seed.configString("payu_salt"));
        String responseUrl = "https://" + r.host + "/purchaseapi/v2/payuResponse";
        JsonObject details = new JsonObject();
        details.addProperty("returnUrl", responseUrl);
        details.addProperty("cancelUrl", responseUrl);
        details.addProperty("txnid", txnId);
        details.addProperty("productinfo", productInfo);
        JsonObject data = new JsonObject();
        data.addProperty("checksum", checksum);
        data.add("transactionDetails", details);
        return Reply.ok(Json.okA(data));
    }

    /**
     * E123: PayU's response for a transaction of the user's order. Only the gateway can confirm a
     * payment and none answers this stand-in, so the order's payment status is answered as stored.
     */
    private Reply verifyPayU(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        JsonObject response;
        try {
            JsonElement parsed = JsonParser.parseString(AuthHandler.trim(r.form("payuResponseData")));
            response = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            response = null;
        }
        if (response == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "No payment response"));
        }
        String txnId = Json.s(response, "txnid");
        List<Order> order = store.ordersOfPayment(AuthHandler.trim(store.transactionOrder(txnId)));
        if (order.isEmpty() || order.get(0).userId != user.id) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown transaction " + txnId));
        }
        Log.event("PayU reported " + Json.s(response, "status") + " for " + txnId + "; not confirmed by the gateway");
        return Reply.ok(paymentStatus(order));
    }

    /**
     * E122: a Razorpay payment id for the user's order; answered as E123.
     */
    private Reply verifyRazorpay(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String orderPaymentId = r.form("data[data][order_payment_id]");
        List<Order> order = store.ordersOfPayment(AuthHandler.trim(orderPaymentId));
        if (order.isEmpty() || order.get(0).userId != user.id) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown order " + orderPaymentId));
        }
        Log.event("Razorpay payment " + r.form("data[data][pg_data][upi_response][razorpay_payment_id]") + " for "
                + orderPaymentId + " not confirmed by the gateway");
        return Reply.ok(paymentStatus(order));
    }

    private static JsonObject paymentStatus(List<Order> order) {
        JsonObject data = new JsonObject();
        data.addProperty("payment_status", order.get(0).paid ? 1 : 0);
        return Json.okA(data);
    }

    /**
     * E126: stops the renewal of the user's running subscription to the product.
     */
    private Reply cancelSubscription(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(AuthHandler.trim(r.form("userId")))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only cancel your own subscription"));
        }
        int productId = AuthHandler.parseInt(r.form("productId"));
        boolean cancelled = false;
        for (Order order : store.orders(user.id, true, System.currentTimeMillis())) {
            if (order.productId == productId && order.renews) {
                order.renews = false;
                cancelled = true;
            }
        }
        if (!cancelled) {
            return Reply.ok(Json.errorA(Json.FAILED, "You have no running subscription to this product"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", "cancelled");
        return Reply.ok(Json.okA(data));
    }

    /**
     * E128: the country's states as {"states": {"&lt;id&gt;": "&lt;name&gt;"}}.
     */
    private Reply states(Request r) {
        int countryId = AuthHandler.parseInt(r.query("country_id"));
        if (store.seed.country(countryId) == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown country"));
        }
        JsonObject states = new JsonObject();
        for (JsonElement e : store.seed.locations.getAsJsonArray("states")) {
            if (Json.i(e.getAsJsonObject(), "country_id") == countryId) {
                states.addProperty(Json.s(e.getAsJsonObject(), "id"), Json.s(e.getAsJsonObject(), "name"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("states", states);
        return Reply.ok(Json.okA(data));
    }

    /**
     * E129: the state's cities as {"&lt;stateId&gt;": {"&lt;id&gt;": "&lt;name&gt;"}}.
     */
    private Reply cities(Request r) {
        int stateId = AuthHandler.parseInt(r.query("state_id"));
        if (store.seed.state(stateId) == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown state"));
        }
        JsonObject cities = new JsonObject();
        for (JsonElement e : store.seed.locations.getAsJsonArray("cities")) {
            if (Json.i(e.getAsJsonObject(), "state_id") == stateId) {
                cities.addProperty(Json.s(e.getAsJsonObject(), "id"), Json.s(e.getAsJsonObject(), "name"));
            }
        }
        JsonObject data = new JsonObject();
        data.add(String.valueOf(stateId), cities);
        return Reply.ok(Json.okA(data));
    }

    private static String sha512(String text) {
        try {
            return User.hex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
