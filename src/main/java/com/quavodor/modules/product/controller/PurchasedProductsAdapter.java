/*
 * Binds a list of purchased products to RecyclerView rows, each showing the product description
 * and its start and end dates. Every position reports the single view type
 * PURCHASED_PRODUCTS_CARD, so onCreateViewHolder inflates view_purchased_product and
 * onBindViewHolder casts the holder to PurchasedProductViewHolder. The constructor keeps the list
 * it is given, and a null list gives zero items.
 */
package com.quavodor.modules.product.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.product.model.data.PurchasedProduct;

import java.util.List;

public class PurchasedProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; getItemViewType returns it for every position, so both switches always
     * take this case.
     */
    private final int PURCHASED_PRODUCTS_CARD = 1;

    private BaseActivity activity;
    private List<PurchasedProduct> purchasedProductList;

    public PurchasedProductsAdapter(BaseActivity activity, List<PurchasedProduct> purchasedProductList) {
        this.activity = activity;
        this.purchasedProductList = purchasedProductList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vhItem = null;

        switch (viewType) {
            case PURCHASED_PRODUCTS_CARD:

                // Inflated with the parent for layout params but attachToRoot false, since
                // RecyclerView attaches rows itself.
                View v1 = LayoutInflater.from(activity).inflate(R.layout.view_purchased_product, parent, false);

                vhItem = new PurchasedProductViewHolder(v1);

                break;
        }

        return vhItem;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case PURCHASED_PRODUCTS_CARD:
                PurchasedProduct purchasedProduct = getItem(position);
                // getItem gives null only for a null list, and then getItemCount is zero, so a
                // bind normally finds an item.
                if (purchasedProduct != null)
                {
                    PurchasedProductViewHolder viewHolder = (PurchasedProductViewHolder) holder;

                    viewHolder.tv_product_name.setText(purchasedProduct.getProductDescription());

                    // The pattern gives a two-digit day, a short month name, a comma and a
                    // four-digit year; the same pattern is used for the end date below.
                    String startDate = AppUtils.getFormattedDateTime(purchasedProduct.getStartDate(), "dd MMM, yyyy");
                    viewHolder.tv_start_date.setText(startDate);

                    String endDate = AppUtils.getFormattedDateTime(purchasedProduct.getEndDate(), "dd MMM, yyyy");
                    viewHolder.tv_end_date.setText(endDate);

                }
                break;
        }
    }

    /**
     * Returns null only when the list is null; a position outside the list throws from List.get.
     */
    private PurchasedProduct getItem(int position) {

        if (purchasedProductList != null) {
            return purchasedProductList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return purchasedProductList != null ? purchasedProductList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return PURCHASED_PRODUCTS_CARD;
    }

    /**
     * Static, so holders keep no reference to the adapter; caches the three TextViews once per row
     * so each bind skips findViewById.
     */
    private static class PurchasedProductViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_product_name;
        public final TextView tv_start_date;
        public final TextView tv_end_date;

        public PurchasedProductViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_start_date = itemView.findViewById(R.id.tv_start_date);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
        }
    }
}
