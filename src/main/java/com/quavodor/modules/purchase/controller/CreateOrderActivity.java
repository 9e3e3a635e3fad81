/*
 * Runs one checkout for a cart of product ids passed in the launching intent, from address choice
 * through gateway payment to server verification, and returns a payment result code to the caller.
 * The chosen payment option fixes selectedPaymentMode and the gateway label. The journey then
 * needs a payment address id, taken from the stored profile or from the shipment address screen,
 * before an order or subscription is created on the server. Every server call replies through
 * onAPIResponse, whose request tag picks the next step: open the Razorpay checkout, fetch a PayU
 * hash and launch the PayU screen, or read the verification verdict and finish. Razorpay reports
 * through the PaymentResultListener callbacks and PayU through onActivityResult, and both paths
 * end in a verification request. The cart in product is shared by all steps and is set in onCreate
 * before any of them runs.
 */
package com.quavodor.modules.purchase.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.OrderResponse;
import com.quavodor.modules.purchase.model.data.ProductCart;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.modules.purchase.pay_u.MerchantServerPayUHash;
import com.quavodor.modules.purchase.pay_u.PayUHelper;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements OnAPIResponseListener, PaymentResultListener {

    /**
     * Its results go to handlePayTmWebViewResponse. The codes 1 and 2 read there equal the values
     * PaymentWebViewActivity sets on back press and on reaching its status page.
     */
    private static final int REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW = 1;
    /**
     * An OK result with data resumes the journey with its "addressId" extra; any other result
     * finishes the activity.
     */
    private static final int REQUEST_CODE_SHIPMENT_ADDRESS = 2255;
    private static final String TAG = "CreateOrderActivity";
    /**
     * Matched in onActivityResult, but no action is taken for it there.
     */
    public static final int REQUEST_CODE_FOR_PAYMENT = 7707;
    /**
     * Result codes handed back to the caller. Cancelled and processing are also the values read
     * back from the Paytm web view; success and failed are set after server verification.
     */
    public static final int RESULT_CODE_PAYMENT_CANCELLED = 1;
    public static final int RESULT_CODE_PAYMENT_PROCESSING = 2;
    public static final int RESULT_CODE_PAYMENT_SUCCESS = 3;
    public static final int RESULT_CODE_PAYMENT_FAILED = 4;

    /**
     * 1 is Paytm, 2 Razorpay one-time, 3 Razorpay subscription and 4 PayU. It stays 0 when no
     * valid option was passed, and then no journey step matches it.
     */
    private int selectedPaymentMode;

    private ProductCart product;
    /**
     * Country code sent with an address by postAddressToServer.
     */
    private String country = "IN";
    /**
     * Gateway label attached to the begin-checkout and purchase analytics events; it stays empty
     * until an option is chosen.
     */
    String payGateWay = "";
    /**
     * Shared OK handler for the error and cancel popups. Closing the popup also ends the activity,
     * so the user goes back to the caller.
     */
    private DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);

        // Without profile data there are no address or contact details to use, so the flow stops
        // before reading the cart.
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            profileIsNull();
            return;
        }

        ArrayList<Integer> productIds = getIntent().getIntegerArrayListExtra("productIds");
        // A missing extra gives -1, which redirectToPayment treats as no choice, so the screen
        // stays idle.
        int paymentOption = getIntent().getIntExtra("paymentOption", -1);

        if (productIds != null) {
            product = new ProductCart(productIds);
        }

        // A missing id list, or one that yields no products, ends the activity before any gateway
        // work starts.
        if (product == null || product.getProductList() == null || product.getProductList().isEmpty()) {
            showLongToast("Invalid product type");
            finish();
            return;
        }
        redirectToPayment(paymentOption, savedInstanceState);
    }

    private void redirectToPayment(int paymentOption, Bundle savedInstanceState) {
        // Only -1 is filtered here; any other value outside 1 to 4 falls to the switch default and
        // is ignored.
        if (paymentOption != -1) {
            onPaymentOptionSelection(paymentOption,savedInstanceState);
        }
    }

    public void onPaymentOptionSelection(int paymentOption, Bundle savedInstanceState) {
        switch (paymentOption) {
            case 1:
                selectedPaymentMode = 1;
                payGateWay = "PAYTM";

                initCountry(savedInstanceState);

                break;
            case 2:
                selectedPaymentMode = 2;
                payGateWay = "RAZOR_PAY";

                initCountry(savedInstanceState);

                break;
            case 3:
                selectedPaymentMode = 3;
                payGateWay = "RAZOR_PAY_SUBSCRIPTION";

                initCountry(savedInstanceState);

                break;
            case 4:
                selectedPaymentMode = 4;
                payGateWay = "PAY_U";

                initCountry(savedInstanceState);

                break;
            default:
                break;
        }
    }

    private void initCountry(Bundle savedInstanceState) {
        // On recreation the journey is not started again, so an address screen or order request
        // begun before the restore is not launched a second time.
        if (savedInstanceState != null) {
            return;
        }
        initAddress();
    }

    private void initAddress() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Without a stored payment address id, the user picks one first and the journey resumes
        // from onActivityResult; otherwise the order step starts at once.
        if (TextUtils.isEmpty(newProfileData.getPaymentAddressId())) {
            openActivityForResult(ShipmentAddressActivity.class, null, REQUEST_CODE_SHIPMENT_ADDRESS);
        } else {
            startCreateOrderJourney(newProfileData.getPaymentAddressId());
        }
        // The begin-checkout event is sent in both branches, before any address or order result
        // arrives. item_count is always 1, whatever the cart holds.
        Bundle bundle = new Bundle();
        bundle.putDouble("price", product.getTotalPrice());
        bundle.putString("currency", "INR");
        bundle.putString("item_name", product.getProductName() + "");
        bundle.putInt("item_count", 1);
        bundle.putString("pay-gateway",payGateWay+"");
        sendFireBaseAnalyticsEvent("begin_checkout",bundle);
    }

    /**
     * The "post_address" tag routes the reply to onAPIResponse, which reads the new address id and
     * continues the journey.
     */
    private void postAddressToServer(String firstName, String lastName) {
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this);
        purchaseManager.postAddress("post_address", country, firstName, lastName);
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Every reply ends the spinner. A null or unsuccessful reply also closes the payment
        // dialog and is passed to handleCommonErrors, so no later step runs.
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            hidePaymentDialog();
            handleCommonErrors(appData);
            return;
        }

        final int REQUEST_ID_POST_ADDRESS = 0;
        final int REQUEST_ID_INITIATE_CREATE_ORDER_OR_SUBSCRIBE_USER = 1;
        final int REQUEST_ID_GET_RAZORPAY_SUBSCRIPTION_ID = 2;
        final int REQUEST_ID_GET_PAY_U_REQUEST_HASH = 3;
        final int REQUEST_ID_VERIFY_PAYMENT = 4;
        final int REQUEST_ID_VERIFY_PAU_U_PAYMENT = 5;

        // Tags map to local ids. An unknown tag keeps -1, matches no case below and is ignored.
        int requestId = -1;
        switch (requestTag) {
            case "post_address":
                requestId = REQUEST_ID_POST_ADDRESS;
                break;
            case "CREATE_PURCHASE_ORDER":
                requestId = REQUEST_ID_INITIATE_CREATE_ORDER_OR_SUBSCRIBE_USER;
                break;
            case "GET_SUBSCRIPTION_ID":
                requestId = REQUEST_ID_GET_RAZORPAY_SUBSCRIPTION_ID;
                break;
            case "GET_PAU_U_HASH":
                requestId = REQUEST_ID_GET_PAY_U_REQUEST_HASH;
                break;
            case "VERIFY_PAYMENT_TAG":
                requestId = REQUEST_ID_VERIFY_PAYMENT;
                break;
            case "VERIFY_PAY_U_PAYMENT":
                requestId = REQUEST_ID_VERIFY_PAU_U_PAYMENT;
                break;
        }
        switch (requestId) {
            case REQUEST_ID_POST_ADDRESS: {

                // For an address reply, the parsed data is the new address id string.
                String addressId = (String) appData.getData();
                startCreateOrderJourney(addressId);

                break;
            }
            case REQUEST_ID_INITIATE_CREATE_ORDER_OR_SUBSCRIBE_USER:

                // The order payment id from the reply is stored on the cart before payment starts.
                // Mode 1 takes no action at this point.
                OrderResponse orderResponse = (OrderResponse) appData;

                product.setOrderId(orderResponse.getOrderPaymentId());


                switch (selectedPaymentMode) {
                    case 1:
                        //paytm

                        break;
                    case 2:
                        //RP one time

                        startPayment(orderResponse);
                        break;
                    case 3:
                        //RP subscription
                        startPayment(orderResponse);
                        break;
                    case 4:
                        // PayU needs a server-made hash for the order id and cart total before its
                        // screen opens; the reply comes back tagged "GET_PAU_U_HASH".
                        showProgressDialog();
                        new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this).getPayURequestHash("GET_PAU_U_HASH",orderResponse.getOrderPaymentId(),product.getTotalPrice());
                        break;
                    default:
                        break;
                }
                break;
            // A subscription reply is handled like an order reply: the same order id update and
            // the same gateway branching.
            case REQUEST_ID_GET_RAZORPAY_SUBSCRIPTION_ID:
                OrderResponse orderSub = (OrderResponse) appData;

                product.setOrderId(orderSub.getOrderPaymentId());

                switch (selectedPaymentMode) {
                    case 1:
                        //paytm

                        break;
                    case 2:
                        //rp one time
                        startPayment(orderSub);
                        break;
                    case 3:
                        //rp subscription
                        startPayment(orderSub);
                        break;
                    case 4:
                        showProgressDialog();
                        new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this).getPayURequestHash("GET_PAU_U_HASH",orderSub.getOrderPaymentId(),product.getTotalPrice());
                        break;
                    default:
                        break;
                }
                break;

            case REQUEST_ID_GET_PAY_U_REQUEST_HASH:
                MerchantServerPayUHash payUHash = (MerchantServerPayUHash) appData;
                launchPayUPaymentSDKFlow(payUHash);
                break;
            case REQUEST_ID_VERIFY_PAYMENT:
            // Both gateways end here. The data is a boolean verdict, so success or failed is set
            // for the caller before the activity finishes.
            case REQUEST_ID_VERIFY_PAU_U_PAYMENT:
                hidePaymentDialog();
                boolean result = (boolean) appData.getData();
                if(result) {
                    setResult(RESULT_CODE_PAYMENT_SUCCESS);
                    trackSuccessfulPaymentIntoWebEngage();
                    logPaymentInFabric(true,"");
                }
                else {
                    setResult(RESULT_CODE_PAYMENT_FAILED);
                    logPaymentInFabric(false,"VERIFY_PAYMENT_FAILED");
                }
                finish();
                break;
        }
    }

    private void startCreateOrderJourney(String addressId) {
        // A null id, for example from an address result without the extra, stops here. Mode 1 goes
        // to the Paytm path, modes 2 and 4 create a plain order and mode 3 a subscription; mode 0
        // does nothing.
        if (addressId == null) {
            return;
        }
        switch (selectedPaymentMode) {
            case 1:
                redirectToPaytmWebView(addressId);
                break;
            case 2:
            case 4:
                createOrder(addressId);
                break;
            case 3:
                createSubscription(addressId);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first product of the cart is sent, with its own price rather than the cart total,
     * together with the address id and a token built from the package name. The reply arrives
     * tagged "GET_SUBSCRIPTION_ID".
     */
    private void createSubscription(String addressId) {
        showProgressDialog();
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this);

        String mId = new Quavodor().initAccessKey(this.getPackageName()).initSecretKey("YOUR_SECRET_KEY").getToken();
        purchaseManager.getRazorpaySubscriptionId("GET_SUBSCRIPTION_ID", ((MicroProduct) product.getProductList().get(0)).getProductId(), ((MicroProduct) product.getProductList().get(0)).getPrice(), addressId, mId);
    }

    /**
     * Success sends a "purchase" event with price, currency, name, comma-separated ids and
     * gateway. Failure sends only the reason, under "Payment_Failed".
     */
    private void logPaymentInFabric(boolean isSuccessPayment, String failReason) {
        if(isSuccessPayment) {
            Bundle bundle = new Bundle();
            bundle.putDouble("price", product.getTotalPrice());
            bundle.putString("currency", "INR");
            bundle.putString("item_name", product.getProductName() + "");
            bundle.putString("item_id", product.getMultipleProductIdsCommaSeparated() + "");
            bundle.putString("pay-gateway",payGateWay);
            sendFireBaseAnalyticsEvent("purchase", bundle);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("Fail Reason",failReason);
            sendFireBaseAnalyticsEvent("Payment_Failed", bundle);
        }
    }

    /**
     * Records a payment with grade, product ids and name. It is called after a positive
     * verification and for a Paytm processing result.
     */
    private void trackSuccessfulPaymentIntoWebEngage(){
        String PAYMENT_SUCCESSFUL = "pg_plus_Payment Successful";

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        eventData.put("ProductIDs", product.getMultipleProductIdsCommaSeparated());
        eventData.put("ProductName", product.getProductName());
        AppUtils.trackWebEngageEvent(PAYMENT_SUCCESSFUL,eventData);
    }

    /**
     * Records an order that was created but left unpaid, on a Razorpay cancel or a Paytm cancel
     * result.
     */
    private void trackInactiveOrderPaymentIntoWebEngage(){
        String INACTIVE_ORDER_CREATED = "pg_plus_Created Inactive Order";

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        eventData.put("ProductIDs", product.getMultipleProductIdsCommaSeparated());
        AppUtils.trackWebEngageEvent(INACTIVE_ORDER_CREATED,eventData);
    }

    /**
     * Builds PayU payment parameters from the cart, the profile and the merchant server reply,
     * then opens the PayU screen. A missing profile stops the flow.
     */
    private void launchPayUPaymentSDKFlow(MerchantServerPayUHash hash) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData == null) {
            profileIsNull();
            return;
        }
        PaymentParams mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(CreateOrderActivity.PAYU_ENVIRONMENT.MERCHANT_KEY_PRODUCTION);
        // The amount is the int cart total as a plain string, so 499 becomes "499". Razorpay, by
        // contrast, gets the value times 100.
        mPaymentParams.setAmount(product.getTotalPrice() + "");
        mPaymentParams.setProductInfo(hash.getProductInfo());
        mPaymentParams.setFirstName(newProfileData.getFirstName());
        mPaymentParams.setEmail(PayUHelper.sanitiseEmailForPayU(newProfileData.getEmail()));
        mPaymentParams.setPhone(newProfileData.getMobile10());
        // The transaction id comes from the hash reply, not from the cart.
        mPaymentParams.setTxnId(hash.getOrderId());
        mPaymentParams.setSurl(hash.getSUrl());
        mPaymentParams.setFurl(hash.getFUrl());
        // The notify URL reuses the success URL given by the server.
        mPaymentParams.setNotifyURL(mPaymentParams.getSurl());
        // All five user-defined fields are sent empty.
        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");
        // User credentials are the production merchant key and the sanitised email, joined by a
        // colon; this is the same email sent above.
        mPaymentParams.setUserCredentials(CreateOrderActivity.PAYU_ENVIRONMENT.MERCHANT_KEY_PRODUCTION + ":" + PayUHelper.sanitiseEmailForPayU(newProfileData.getEmail()));

        // hashes are filled from the merchant server response
        PayuHashes hashes = new PayuHashes();
        PayUHelper.initialisePacUHashes(hashes, hash);
        mPaymentParams.setHash(hashes.getPaymentHash());
        launchSdkUI(mPaymentParams, hashes);
    }

    /**
     * Packs the config, params and hashes into the intent for PayUBaseActivity. Request code 100
     * is the one onActivityResult reads as the PayU reply.
     */
    public void launchSdkUI(PaymentParams mPaymentParams, PayuHashes mPayUHashes) {
        Intent intent = new Intent(this, PayUBaseActivity.class);
        PayuConfig mPayuConfig = new PayuConfig();
        mPayuConfig.setEnvironment(0);
        intent.putExtra("payuConfig", mPayuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", mPayUHashes);
        startActivityForResult(intent, 100);
    }


    public void startPayment(OrderResponse response) {
        // Razorpay takes the amount in paise, so the int total is multiplied by 100; for example,
        // 499 gives 49900. A zero total is rejected before the checkout opens.
        int priceInRps = product.getTotalPrice() * 100;
        if (priceInRps == 0) {
            showLongToast("Invalid price");
            return;
        }

        final Checkout checkout = new Checkout();

        checkout.setImage(R.mipmap.ic_launcher);

        try {
            JSONObject options = new JSONObject();
            // Only orders whose reply carries a subscription id send one.
            if (!TextUtils.isEmpty(response.getRazorPaySubscriptionId())) {
                options.put("subscription_id", response.getRazorPaySubscriptionId());
            }
            options.put("name", product.getProductName() + "");

            options.put("description", "Order id : " + response.getOrderPaymentId());

            options.put("currency", "INR");

            options.put("amount", priceInRps + "");

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            String email = newProfileData.getEmail();
            String mobile = newProfileData.getMobile10();

            // Prefill is sent only when both email and mobile are known; one of them alone is not
            // sent.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobile)) {
                JSONObject preFill = new JSONObject();
                preFill.put("email", email);
                preFill.put("contact", mobile);
                options.put("prefill", preFill);
            }

            // Notes carry the booking, payment and order ids, with the order payment id under both
            // orderId and orderPaymentId. The + "" turns a null into the text "null" instead of
            // failing.
            JSONObject notes = new JSONObject();
            notes.put("bookingId", response.getBookingId() + "");
            notes.put("orderId", response.getOrderPaymentId() + "");
            notes.put("paymentId", response.getPaymentId() + "");
            notes.put("orderPaymentId", response.getOrderPaymentId() + "");
            options.put("notes", notes);
            JSONObject theme = new JSONObject();
            theme.put("color", "#00AE78");
            options.put("theme", theme);

            // Any exception while building the options or opening the checkout is shown as a short
            // toast, and the activity stays open.
            checkout.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Razorpay passes its payment id as s. It is sent with the first product's order id for server
     * verification, and the reply is tagged "VERIFY_PAYMENT_TAG".
     */
    @Override
    public void onPaymentSuccess(String s) {
        showPaymentDialog(0);
        new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this).verifyPayment("VERIFY_PAYMENT_TAG", ((MicroProduct) product.getProductList().get(0)).getOrderId(), s);
    }


    @Override
    public void onPaymentError(int i, String s) {
        try {
            // Only codes 0, 2 and 3 are handled; any other code leaves the activity open with no
            // popup or event. Exceptions here are only logged.
            switch (i) {
                case 0: {
                    // payment cancelled
                    showPopupMessage(s,"Info", "OK", positiveButtonClickListener);
                    trackInactiveOrderPaymentIntoWebEngage();
                    logPaymentInFabric(false,"PAYMENT_CANCELED");
                    break;
                }
                case 2: {
                    // network error
                    showPopupMessage(s,"Error", "OK", positiveButtonClickListener);
                    logPaymentInFabric(false,"NETWORK_ERROR");
                    break;
                }
                case 3: {
                    // invalid options
                    showPopupMessage(s,"Error", "OK", positiveButtonClickListener);
                    logPaymentInFabric(false,"INVALID_OPTIONS");
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }


    private void redirectToPaytmWebView(String addressId) {
        // The Paytm mode ends here with a toast; no order is created and the activity stays open.
        showLongToast("PayTM not supported Yet");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FOR_PAYMENT:

                break;
            case REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW:
                handlePayTmWebViewResponse(resultCode, data);
                break;
            case REQUEST_CODE_SHIPMENT_ADDRESS:
                // An OK result with data resumes the journey. The id is also saved to the profile
                // and pushed with updateUserProfile, so initAddress skips the address screen next
                // time. A cancel finishes the activity.
                if (resultCode == RESULT_OK && data != null) {
                    String addressId = data.getStringExtra("addressId");
                    startCreateOrderJourney(addressId);

                    //save address to profile data
                    if (addressId != null) {
                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                        if (newProfileData != null) {
                            newProfileData.setPaymentAddressId(addressId);
                            new AuthManager().updateUserProfile(newProfileData);
                        }
                    }
                } else {
                    finish();
                }
                break;
            case 100: {
                //PayuResponse
                MLog.e("result code------------>", resultCode+"");
                // The PayU reply text in "payu_response" is sent for server verification, tagged
                // "VERIFY_PAY_U_PAYMENT"; resultCode is only logged. No data shows a
                // failed-payment popup that finishes the activity on OK.
                if (data != null) {
                    String response = data.getStringExtra("payu_response");
                    String result = data.getStringExtra("result");
                    showPaymentDialog(0);
                    new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this).verifyPayUPayment("VERIFY_PAY_U_PAYMENT", response);
                }
                else {
                    showPopupMessage("Payment Failed","Error", "OK", positiveButtonClickListener);
                }
                break;
            }
            default:
                break;
        }
    }

    private void handlePayTmWebViewResponse(int resultCode, Intent data) {
        // Codes other than cancelled and processing are ignored.
        switch (resultCode) {
            case RESULT_CODE_PAYMENT_CANCELLED:
                setResult(RESULT_CODE_PAYMENT_CANCELLED);
                trackInactiveOrderPaymentIntoWebEngage();
                finish();

                break;
            case RESULT_CODE_PAYMENT_PROCESSING:
                // A processing result is treated as success: the caller gets
                // RESULT_CODE_PAYMENT_SUCCESS after a 50 ms delay on the main thread, with no
                // server verification.
                showPaymentDialog(0);
                trackSuccessfulPaymentIntoWebEngage();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        setResult(RESULT_CODE_PAYMENT_SUCCESS);
                        finish();
                    }
                }, 50);

                break;
        }
    }

    private void createOrder(String id) {
        showProgressDialog();
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), CreateOrderActivity.this);
        // The reply comes back tagged "CREATE_PURCHASE_ORDER". The intent extras and the payment
        // mode are sent along with the cart and address id.
        purchaseManager.createPurchaseOrder("CREATE_PURCHASE_ORDER", id, product, getIntent().getExtras(), selectedPaymentMode);
    }

    @Override
    public void onInternalServerError(String message, String eTag) {
        hideProgressDialog();
        showLongToast(message);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String eTag) {
        hideProgressDialog();
        showLongToast(ex.getMessage());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * PayU merchant keys; only the production key is used, in launchPayUPaymentSDKFlow.
     */
    private interface PAYU_ENVIRONMENT {
        boolean isProduction = true;

        String MERCHANT_KEY_TEST = "YOUR_PAYU_TEST_MERCHANT_KEY";
        String MERCHANT_KEY_PRODUCTION = "YOUR_PAYU_MERCHANT_KEY";

    }
}
