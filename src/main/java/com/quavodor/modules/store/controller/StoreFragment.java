/*
 * Shows a store screen as a six-column grid whose rows are a banner section, a fixed card, and
 * then the purchasable products, or a loader row until a product sync replaces it. The adapter
 * reports each select or deselect back here. That callback updates a set of product IDs and a
 * running price total, sends analytics for additions, and slides a bottom card with the count and
 * total in or out. Tapping pay sends the selected IDs to an order screen, and its result code
 * decides which payment dialog is shown and whether purchases are fetched again. The adapter's
 * countdown timer follows the fragment's start and stop.
 */
package com.quavodor.modules.store.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.store.model.data.StoreBanner;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment {

    private TextView itemCount;
    private TextView tvTotalPrice;
    private CardView bottomCard;
    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    /**
     * Rows handed to the adapter. The product sync later mutates this same list object, so it must
     * stay the one the adapter was built with.
     */
    private List<AppData> storeItems = new ArrayList<>();
    /**
     * IDs of products currently in the cart. Because it is a set, selecting the same product twice
     * counts once.
     */
    private Set<Integer> selectedProducts = new HashSet<>();
    private TextView view_details;
    private TextView payNow;
    /**
     * Sum of the prices of the IDs in selectedProducts. It changes only when add or remove
     * actually alters the set.
     */
    private int totalAmount;
    /**
     * Bottom padding from the layout, restored when the cart card hides.
     */
    private int recyclerViewCommonPadding;

    /**
     * Attaches an empty arguments bundle, so getArguments is non-null in onCreate.
     */
    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Read here, before showCardAnimation adds the card height, so it holds the layout's own
        // padding.
        recyclerViewCommonPadding = recyclerView.getPaddingBottom();

        bottomCard = view.findViewById(R.id.bottomCard);
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        itemCount = view.findViewById(R.id.itemCount);
        view_details = view.findViewById(R.id.view_details);
        payNow = view.findViewById(R.id.payNow);
        // Payment option 4 is passed unchanged to the order screen.
        payNow.setOnClickListener(v -> redirectToPayment(4));

        // The layout manager is set first, then the adapter is attached, then the sync that may
        // replace the loader row is started.
        setUpRecyclerView();

        setUpUIElements();

        getProducts();
    }

    private void setUpRecyclerView() {

        GridLayoutManager layoutManager = initializeLayoutManager();

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setUpUIElements() {

        // A fresh list, set and total are made each time the view is created, so a recreated view
        // starts with an empty cart.
        storeItems = new ArrayList<>();
        selectedProducts = new HashSet<>();
        totalAmount = 0;

        // Row 0 is a type 1 section holding four banners built with 4, 1, 2 and 3, in that order.
        SectionCard cardSection1 = new SectionCard();
        cardSection1.setMnCardType(1);
        List<AppData> bannerList = new ArrayList<>();
        bannerList.add( new StoreBanner(4));
        bannerList.add( new StoreBanner(1));
        bannerList.add( new StoreBanner(2));
        bannerList.add( new StoreBanner(3));

        cardSection1.setSectionItems(bannerList);
        storeItems.add(cardSection1);

        AppData dataPyp = new AppData();
        dataPyp.setMnCardType(2);
        storeItems.add(dataPyp);

        // Two rows precede the products, so startIndex is 2 here. It is passed to the adapter as
        // the position of the first product row.
        int startIndex = storeItems.size();

        List<MicroProduct> microProductList = new PurchaseManager().getProductList();

        // If getProductList returns products they are shown at once. A null or empty result gets a
        // single type 4 row instead.
        if (microProductList != null && microProductList.size() >0) {
            storeItems.addAll(microProductList);
        } else {
            // Placeholder item, replaced once the products are synced
            AppData loaderItem = new AppData();
            loaderItem.setMnCardType(4);
            storeItems.add(loaderItem);
        }

        // The adapter calls back with a product and whether it is now selected. Example: selecting
        // a product priced 499 with an empty cart makes the total 499 and the label "1 Subject".
        // Selecting a second priced 299 gives 798 and "2 Subjects". Deselecting the first then
        // gives 299.
        storeAdapter = new StoreAdapter(getActivity(), storeItems, startIndex, (product, isSelected) -> {

            if(isSelected) {  // Add to cart
                if (selectedProducts == null) selectedProducts = new HashSet<>();

                // Tracking runs before the set check, so it fires on every select callback, even
                // for an ID already in the cart.
                trackAddToCartEvent(product);

                if(selectedProducts.add(product.getProductId())) { // its newly added
                    totalAmount += product.getPrice();
                }
            } else { // Remove from cart and update total
                if (selectedProducts == null) return;

                if(selectedProducts.remove(product.getProductId())) { // its removed
                    // Adding the negated price subtracts it, so the total returns to what it was
                    // before that product was added.
                    totalAmount += product.getPrice() * (-1);
                }
            }

            // The visibility checks keep each change from restarting an animation that already
            // matches the cart state.
            if(selectedProducts.isEmpty()) { // Hide the bottom card if cart is empty
                if (bottomCard.getVisibility() != View.GONE) hideCardAnimation();
            } else { // Show the bottom card with the cart total
                if (bottomCard.getVisibility() != View.VISIBLE) showCardAnimation();

                // Total and count are refreshed on every non-empty change, not only when the card
                // first appears.
                tvTotalPrice.setText(totalAmount+"");
                itemCount.setText(selectedProducts.size()+(selectedProducts.size()>1?" Subjects":" Subject"));
            }
        });

        recyclerView.setAdapter(storeAdapter);
    }

    /**
     * Sends one add-to-cart event through three channels. The Firebase bundle carries the price in
     * INR, name, category and ID, and is sent only when a base activity is attached. The Singular
     * JSON event prints and swallows any exception. The last channel is an attribute map sent
     * through AppUtils. Each "" + prefix turns a value into a string, so a null name becomes the
     * text "null".
     */
    private void trackAddToCartEvent(MicroProduct product) {
        // FireBase
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ""+product.getProductName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ""+ AppUtils.getProductType(product.getProductType()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ""+product.getProductId());
        if (getBaseActivity() != null) {
            getBaseActivity().sendFireBaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
        }

        // Singular
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("item_id", ""+product.getProductId());
            eventObj.put("item_name", ""+product.getProductName());
            Singular.eventJSON("add_to_cart", eventObj);
        } catch (Exception e) { e.printStackTrace(); }

        // WebEngage
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("ProductID", product.getProductId());
        attributes.put("ProductName", ""+product.getProductName());

        AppUtils.trackWebEngageEvent("pg_plus_Add_to_Cart", attributes);
    }

    /**
     * When the sync completes, the type 4 loader row is swapped for the product list, read again
     * from PurchaseManager, and the adapter is refreshed. If setup already showed products, there
     * is no loader row, getIndexOfCard gives -1 and the rows stay unchanged, so a sync never
     * appends a second copy.
     */
    private void getProducts() {
        PurchaseManager manager = new PurchaseManager();
        manager.syncAllMicroProducts(() -> {
            int index = getIndexOfCard(4);
            if (index != -1 && storeItems != null && storeAdapter != null) {
                storeItems.remove(index);
                List<MicroProduct> microProductList = new PurchaseManager().getProductList();
                storeItems.addAll(microProductList);
                storeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the position of the first row with the given card type. It returns -1 when no row
     * matches or the list is null.
     */
    private int getIndexOfCard(int cardType) {
        if (storeItems == null) return -1;
        for (int i=0; i<storeItems.size(); i++) {
            if (storeItems.get(i).getMnCardType() == cardType)
                return i;
        }
        return -1;
    }

    /**
     * Any failure, such as a position past the end, is printed and gives -1, which getSpanSize
     * handles in its default branch.
     */
    private int getListItemType(int position) {
        try {
            return storeItems.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private GridLayoutManager initializeLayoutManager() {

        // Six columns. Every branch returns 6, so each row, including an unknown type -1, fills
        // the whole width.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 6);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item type spans the full row
                switch (getListItemType(position)) {
                    case 1:
                        return 6/1;
                    case 2:
                        return 6/1;
                    case 3:
                        return 6/1;
                    default:
                        return 6/1;
                }
            }
        });
        return mLayoutManager;
    }

    /**
     * Without a connection, a toast is shown and nothing starts. Otherwise the cart's IDs go in as
     * an integer list under productIds, along with the option, and request code 7707 lets
     * onActivityResult route the reply back.
     */
    private void redirectToPayment(int paymentOption) {

        if (AppUtils.isInternetConnected(getActivity())) {
            Bundle buyerBundle = new Bundle();
            buyerBundle.putIntegerArrayList("productIds", new ArrayList<>(selectedProducts));
            buyerBundle.putInt("paymentOption", paymentOption);

            Intent buyerIntent = new Intent(getActivity(), CreateOrderActivity.class);
            buyerIntent.putExtras(buyerBundle);
            startActivityForResult(buyerIntent, 7707);
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, data);
        }
    }

    /**
     * Result code 4 shows dialog 2 for two seconds. Result code 3 requests purchased-product info
     * for the logged-in user and meanwhile shows dialog 1 for two seconds. Any other code does
     * nothing.
     */
    private void handlePaymentResponse(int resultCode, @Nullable Intent data) {
        switch (resultCode) {
            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(this::hidePaymentDialog, 2000);
                break;
            case 3:


                ProductManager productManager = new ProductManager(new ProductPurchaseParser(), new OnAPIResponseListener() {
                    @Override
                    public void onAPIResponse(AppData parsedResponse, String requestType) {
                        // Null or failed responses, parsing errors and server errors are all
                        // ignored, so the screen stays open in those cases.
                        if (parsedResponse == null || !parsedResponse.isSucceeded()) {
                        } else {
                            switch (requestType) {
                                case "ORDER_SEARCH_INFO":
                                    // Two seconds after a successful ORDER_SEARCH_INFO reply, the
                                    // chapter table is cleared and finish is called.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        new ContentManager().getHelper().clearChapterTable();
                                        finish();
                                    }, 2000);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onAPIParsingException(JSONException e, String requestType) {

                    }

                    @Override
                    public void onInternalServerError(String connectionError, String requestType) {

                    }
                });

                productManager.getPurchasedProductInfo("ORDER_SEARCH_INFO", QuavodorApplication.getInstance().getLoggedInUserId());

                showPaymentDialog(1);
                new Handler(Looper.getMainLooper()).postDelayed(this::hidePaymentDialog, 2000);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter's timer starts each time the fragment starts and is cancelled in onStop and
        // onDestroy, so it does not tick while the fragment is stopped.
        if(storeAdapter != null && storeAdapter.countDownTimer != null) storeAdapter.countDownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(storeAdapter != null && storeAdapter.countDownTimer != null) storeAdapter.countDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(storeAdapter != null && storeAdapter.countDownTimer != null) storeAdapter.countDownTimer.cancel();
    }

    // Card show animation
    private void showCardAnimation() {
        // The card is made INVISIBLE before the animation so it takes layout space, then VISIBLE
        // once the animation starts. The list's bottom padding becomes the card height plus the
        // original padding, so the last rows can scroll clear of the card. Left, top and right
        // padding are set to 0.
        Animation cardUp = AnimationUtils.loadAnimation(getActivity(), R.anim.card_up_store);
        cardUp.setInterpolator(new BounceInterpolator());
        cardUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bottomCard != null){
                    bottomCard.setVisibility(View.VISIBLE);
                    if(recyclerView != null) recyclerView.setPadding(0, 0, 0, bottomCard.getMeasuredHeight()+ recyclerViewCommonPadding);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomCard.setVisibility(View.INVISIBLE);
        bottomCard.startAnimation(cardUp);
    }

    // Card hide animation
    private void hideCardAnimation() {
        // The card stays visible while it slides down. It is set GONE, and the original bottom
        // padding is restored, only when the animation ends.
        Animation cardDown = AnimationUtils.loadAnimation(getActivity(), R.anim.card_down_store);
        cardDown.setInterpolator(new BounceInterpolator());
        cardDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomCard != null) bottomCard.setVisibility(View.GONE);
                if(recyclerView != null) recyclerView.setPadding(0, 0, 0, recyclerViewCommonPadding);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomCard.startAnimation(cardDown);
    }
}
