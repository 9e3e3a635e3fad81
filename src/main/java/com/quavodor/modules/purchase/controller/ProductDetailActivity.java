/*
 * Shows one purchasable product and drives its buy or unsubscribe flow. onCreate looks the product
 * up by the productId intent extra through PurchaseManager and, when it is not found locally,
 * requests it from the server; either path ends in setData, which fills the views and picks the
 * button mode from purchase state, product type and subscription type. Buying opens
 * CreateOrderActivity for a result under REQUEST_CODE_PAYMENT_INSTRUCTION, and onActivityResult
 * either hands the result code back to the caller or shows a success or failure dialog. Server
 * replies come back through onAPIResponse, keyed by the string tag sent with each request and
 * mapped onto the int request-mode constants.
 */
package com.quavodor.modules.purchase.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ProductDetailActivity extends BaseActivity implements ShowPaymentOptionBottomSheet.PaymentOptionCallback, BaseActivity.onProgressDialogDismissListener, OnAPIResponseListener {
    /**
     * Request code for CreateOrderActivity; onActivityResult ignores results that arrive under any
     * other code.
     */
    private static final int REQUEST_CODE_PAYMENT_INSTRUCTION = 7707;
    /**
     * Internal request modes that onAPIResponse maps each string tag onto before dispatching; an
     * unrecognised tag leaves the mode at -1, which matches no case.
     */
    private static final int GET_PRODUCT_DETAIL = 0, GET_PRODUCTS_LIST = 1, UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT = 2, UNSUBSCRIBE_RECURRING_PAYMENT = 3;
    private Button btnAlreadyPaid;
    /**
     * Optional description sources taken from the intent; setData loads only one of them,
     * preferring desc_url, then htmlString, then the product's own description.
     */
    private String htmlString = "", desc_url;
    private WebView tvDescription;
    private ImageView iv_top;
    /**
     * Product shown on screen; null until the local lookup or the GET_PRODUCT_DETAIL reply
     * supplies it, and setData and redirectToPayment read it without a null check, so they must
     * not run before then.
     */
    MicroProduct product;
    Toolbar toolbar;
    private String imageUrl;
    private Button btnSubscribe;
    private TextView tvStrikePrice;
    private TextView tvPrice;
    private TextView tvShortDescription;
    /**
     * Subscription end timestamp captured when Unsubscribe is tapped, so the message shown after
     * the cancel reply can format it with new Date(endDate), which reads it as epoch milliseconds.
     */
    long endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing productId extra falls back to 0, which goes through the same lookup and, if
        // nothing matches, the same server request.
        this.product = new PurchaseManager().getProductByProductId(getIntent().getIntExtra("productId", 0));
        imageUrl = getIntent().getStringExtra("imageUrl");
        htmlString = getIntent().getStringExtra("htmlString");
        desc_url = getIntent().getStringExtra("desc_url");
        // The layout must be set before initUi and setupToolbar look up views, and setupToolbar
        // must run before setData because setData writes the toolbar title.
        setContentView(R.layout.product_detail_activity);
        initUi();
        setupToolbar();
        if (product != null) {
            setData();
        } else {
            // Product is not cached locally, fetch it from the server
            PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
            // Requests the same productId; the reply arrives in onAPIResponse under
            // GET_PRODUCT_DETAIL, which stores the first product in the list and then calls
            // setData.
            purchaseManager.getProductDetail("GET_PRODUCT_DETAIL", getIntent().getIntExtra("productId", 0));
        }
    }

    /**
     * Binds views and configures the description WebView with JavaScript enabled, UTF-8 as the
     * default text encoding and LOAD_NO_CACHE, so each load skips the WebView cache.
     */
    public void initUi() {
        btnSubscribe = findViewById(R.id.btnSubscribe);
        btnAlreadyPaid = findViewById(R.id.btnAlreadyPaid);
        tvDescription = findViewById(R.id.tvDescription);
        tvDescription.getSettings().setJavaScriptEnabled(true);
        tvDescription.getSettings().setDefaultTextEncodingName("utf-8");
        tvDescription.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        tvDescription.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        iv_top = findViewById(R.id.iv_top);
        tvStrikePrice = findViewById(R.id.tvStrikePrice);
        tvPrice = findViewById(R.id.tvPrice);
        tvShortDescription = findViewById(R.id.tvShortDescription);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, navigation continues through AppNavigationManager with
        // the stored profile if one exists, otherwise the screen finishes; in every case the
        // default back handling still runs afterwards.
        if (getIntent().getBooleanExtra("isNotification",false)){
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                new AppNavigationManager().navigate(this, newProfileData);
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    private void setData() {
        // Types 1 and 2 both get the default banner as a placeholder; a non-empty imageUrl further
        // down replaces it through Picasso.
        if (product.getProductType() == 1) {
            iv_top.setImageResource(R.drawable.default_course_banner);

        } else if (product.getProductType() == 2) {
            iv_top.setImageResource(R.drawable.default_course_banner);

        }


        // Inline HTML is loaded with a null base URL, which WebView treats as about:blank, so
        // relative links in that HTML do not resolve against any host.
        if (!TextUtils.isEmpty(desc_url)) {
            tvDescription.loadUrl(desc_url);
        } else if (!TextUtils.isEmpty(htmlString)) {
        tvDescription.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(product.getProductDesc())) {
        tvDescription.loadDataWithBaseURL(null, product.getProductDesc(), "text/html", "UTF-8", null);
        }

        if(product.getProductShortDesc() != null){
            // The short description is HTML markup, so it is rendered as styled text instead of
            // being shown raw.
            tvShortDescription.setText(Html.fromHtml(product.getProductShortDesc()));
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(iv_top);
        }

        // Subscription type "1" is a monthly subscription
        String priceText = product.getSubscriptionType().equals("1") ?  "\u20B9" + product.getPrice() + "/month" : "\u20B9" + product.getPrice();
        tvPrice.setText(priceText);
        toolbar.setTitle(product.getProductName());

        // A strike-through price of 0 means there is none; the view then keeps its layout
        // visibility, since nothing here hides it.
        if (product.getStrikeThroughPrice()!=0){
            tvStrikePrice.setVisibility(View.VISIBLE);
            String strikePriceText = product.getSubscriptionType().equals("1") ?  "\u20B9" + product.getStrikeThroughPrice() + "/month" : "\u20B9" + product.getStrikeThroughPrice();
            tvStrikePrice.setText(strikePriceText);
            // OR-ing the flag in keeps the paint flags the view already had.
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Button mode: a purchased product of any type other than 2 shows Unsubscribe for monthly
        // subscriptions and the already-paid button otherwise; an unpurchased product, or a type-2
        // product even when purchased, shows Buy Now, or Subscribe for monthly ones. For example
        // isPurchased 1 with type 2 still shows Buy Now.
        if (product.getIsPurchased() == 1 && product.getProductType() != 2 ) {
            if (product.getSubscriptionType().equals("1")) {
                btnAlreadyPaid.setVisibility(View.GONE);
                btnSubscribe.setVisibility(View.VISIBLE);
                btnSubscribe.setText("Unsubscribe");
                btnSubscribe.setBackgroundResource(R.drawable.rounded_corner_red_button);
                btnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before the dialog opens because the success message in
                        // onAPIResponse formats this value only after the asynchronous cancel
                        // reply returns.
                        endDate = product.getEndDateTimeStamp();
                        askForSure(product.getProductId());

                    }
                });
            }else {
                btnAlreadyPaid.setVisibility(View.VISIBLE);
                btnSubscribe.setVisibility(View.GONE);
            }

        } else {
            btnAlreadyPaid.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setText("Buy Now");
            if (product.getSubscriptionType().equals("1")){
                btnSubscribe.setText("Subscribe");
            }
            btnSubscribe.setOnClickListener(v -> {
                // Payment option 4 is passed straight to CreateOrderActivity; the add_to_cart
                // event with price, INR, name, category and id is sent on every tap, including
                // when redirectToPayment only shows the no-internet toast.
                redirectToPayment(4);
                Bundle params = new Bundle();
                params.putDouble("price", product.getPrice());
                params.putString("currency", "INR");
                params.putString("item_name", "" + product.getProductName());
                params.putString("item_category", "" + AppUtils.getProductType(product.getProductType()));
                params.putString("item_id", "" + product.getProductId());
                sendFireBaseAnalyticsEvent("add_to_cart", params);
            });
        }
    }

    /**
     * Shows progress and sends the Razorpay cancel request with the product id as a string;
     * onAPIResponse maps its CANCEL_RAZORPAY_SUBSCRIPTION tag to UNSUBSCRIBE_RECURRING_PAYMENT and
     * hides the progress dialog.
     */
    private void unsubscribe(int productId){
        showProgressDialog();
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        purchaseManager.cancelRazorpaySubscription("CANCEL_RAZORPAY_SUBSCRIPTION", productId + "");
    }

    /**
     * Confirmation step before cancelling: only Yes reaches unsubscribe, while No just closes the
     * dialog.
     */
    private void askForSure(int productId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Heads Up!");
        builder.setMessage("Are you sure you want to unsubscribe?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unsubscribe(productId);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The navigation arrow routes through onBackPressed so that notification launches get the same
     * handling as the system back action.
     */
    @Override
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Handles the payment outcome when this screen was not opened with isRedirected. On 3 it
     * requests the user's purchase list, whose reply later restarts the app from SplashActivity,
     * and shows dialog 1; on 4 it shows dialog 2; any other code does nothing.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        // 3 = payment succeeded, 4 = payment failed
        switch (resultCode){
            case 3:
                PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
                purchaseManager.getPurchaseProduct("get_purchase_product_list",QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
                showPaymentDialog(1);
                // Each dialog is dismissed 2000 ms later on the main thread; the purchase-list
                // reply schedules its own separate 2000 ms delay before restarting.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                    }
                }, 2000);
                break;
            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                    }
                }, 2000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides any progress dialog left from before the order screen opened, whatever the request
        // code.
        hideProgressDialog();
        if (requestCode == REQUEST_CODE_PAYMENT_INSTRUCTION) {
            // With isRedirected set, the result is forwarded instead of shown: a 3 also requests
            // the purchase list, codes 3 and 4 are passed back through setResult and this screen
            // finishes, and any other code leaves it open.
            if (getIntent().getBooleanExtra("isRedirected", false)) {
                if (resultCode == 3) {
                    PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
                    purchaseManager.getPurchaseProduct("get_purchase_product_list",QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
                }
                if (resultCode == 3 || resultCode == 4) {
                    setResult(resultCode, data);
                    finish();
                }
            } else {
                handlePaymentResponse(resultCode, data);
            }

        }
    }

    @Override
    public void onPaymentOptionSelection(int paymentGateway) {
        redirectToPayment(paymentGateway);
    }

    /**
     * Packs a one-item productIds list and the gateway option for CreateOrderActivity, started for
     * a result so onActivityResult receives the outcome; without a connection only a toast is
     * shown.
     */
    private void redirectToPayment(int pgOption) {
        if (AppUtils.isInternetConnected(this)) {
            Bundle bundle = new Bundle();
            ArrayList<Integer> productIds = new ArrayList<>();
            productIds.add(product.getProductId());
            bundle.putIntegerArrayList("productIds", productIds);
            bundle.putInt("paymentOption", pgOption);
            openActivityForResult(CreateOrderActivity.class, bundle, REQUEST_CODE_PAYMENT_INSTRUCTION);
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Progress is hidden for every reply, including unsuccessful ones, which are otherwise
        // ignored here.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            int requestMode = -1;
            switch (tag) {
                case "GET_PRODUCT_DETAIL":
                    requestMode = GET_PRODUCT_DETAIL;
                    break;
                case "get_purchase_product_list":
                    requestMode = GET_PRODUCTS_LIST;
                    break;

                case "UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT":
                    requestMode = UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT;
                    break;
                case "CANCEL_RAZORPAY_SUBSCRIPTION":
                    requestMode = UNSUBSCRIBE_RECURRING_PAYMENT;
                    break;
            }


            switch (requestMode) {
                case GET_PRODUCT_DETAIL:
                    // A null or empty list leaves product null and the views unfilled; only the
                    // first entry is used.
                    List<MicroProduct> microProductList = (List<MicroProduct>) appData.getData();
                    if (microProductList != null && microProductList.size() > 0) {
                        this.product = microProductList.get(0);
                        setData();
                    }
                    break;
                case GET_PRODUCTS_LIST:
                    // Purchases changed: reset cached content and restart the app flow
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the stored chapters and sets the profile's fetched flag to
                            // false before saving it, then starts SplashActivity through
                            // openActivityClearTask.
                            new ContentManager().getHelper().clearChapterTable();

                            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                            newProfileData.setProfileDetailFetched(false);
                            AuthManager authManager = new AuthManager();
                            authManager.updateUserProfile(newProfileData);
                            openActivityClearTask(SplashActivity.class,null);
                        }
                    }, 2000);
                    break;
                case UNSUBSCRIBE_RECURRING_PAYMENT:
                case UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT:
                    // The message appears only when the reply carries a non-empty string; endDate
                    // is formatted as two-digit day, short month name and four-digit year.
                    if (appData.getData() != null && !TextUtils.isEmpty((String) appData.getData())){
                       showPopupMessage("You have been successfully unsubscribed and your payment will not get deducted from next month."+"\nHowever, since your subscription will remain active till " + new SimpleDateFormat("dd MMM, yyyy").format(new Date(endDate)) + ", you will continue to see the 'unsubscribe' button during this period.", "Info","Ok");
                    }
                    break;
            }

        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        hideProgressDialog();
        showLongToast(ex.getMessage());
    }

    @Override
    public void progressDialogDismissed() {
    }
}
