/*
 * Lists the user's purchased products in a vertical RecyclerView, or reports that there are none.
 * onCreate hands off to initViews, which sets the layout, makes the toolbar's back icon finish the
 * activity, then loads the list from a new ProductManager and gives it to
 * PurchasedProductsAdapter.
 */
package com.quavodor.modules.product.controller;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.List;

public class PurchasedProductsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews()
    {
        setContentView(R.layout.activity_purchased_products);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        RecyclerView rvProducts = findViewById(R.id.rv_products);
        rvProducts.setNestedScrollingEnabled(true);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on updates.
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ProductManager productManager = new ProductManager();
        List<PurchasedProduct> purchasedProductList = productManager.getPurchasedProductsList();

        // For a null or empty list, an AppData carrying error code 5 and a message goes to
        // handleCommonErrors, and the method returns before any adapter is set, so the list stays
        // blank.
        if(purchasedProductList == null || purchasedProductList.isEmpty())
        {
            AppData appData = new AppData();
            appData.setErrorCode(5);
            appData.setErrorMessage("You haven't subscribed yet");
            handleCommonErrors(appData);
            return;
        }

        PurchasedProductsAdapter purchasedProductsAdapter = new PurchasedProductsAdapter(this, purchasedProductList);
        rvProducts.setAdapter(purchasedProductsAdapter);

    }
}
