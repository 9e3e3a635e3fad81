/*
 * Gathers the products for a list of ids into one purchase, loading them through PurchaseManager
 * when built and on every reset. The total price and the comma-joined id list are worked out on
 * first request and cached. setOrderId writes the order id through the manager, then reset clears
 * both caches and reloads the list so they are recomputed.
 */
package com.quavodor.modules.purchase.model.data;

import android.text.TextUtils;

import com.quavodor.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductCart {
    private List<MicroProduct> productList = new ArrayList<>();
    /**
     * Zero means not yet computed; getTotalPrice fills it lazily.
     */
    private int totalPrice;
    private String productName = "PG+ Products";
    private ArrayList<Integer> productIds;
    private String multipleProductIdsCommaSeparated;

    public ProductCart(ArrayList<Integer> productIds) {
        this.productIds = productIds;
        init();
    }

    /**
     * Clears both cached values so the next getters rebuild them from the freshly loaded list.
     */
    public void reset() {
        totalPrice = 0;
        multipleProductIdsCommaSeparated = null;
        init();
    }

    private void init() {
        PurchaseManager manager = new PurchaseManager();
        productList = manager.getProductList(productIds);
    }

    public List<MicroProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<MicroProduct> productList) {
        this.productList = productList;
    }

    public int getTotalPrice() {
        // Products priced 100 and 250 give 350, which is cached; if every price is 0 the loop runs
        // again on each call, and a nonzero value from setTotalPrice is returned without summing.
        if (totalPrice== 0 && productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                totalPrice += productList.get(i).getPrice();
            }
        }
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProductName() {
        // With zero products, several products or a null list, the field is overwritten, so a name
        // from setProductName is replaced.
        if (productList != null && productList.size() == 1) {
            return productList.get(0).getProductName();
        } else {
            productName = "PG plus Multiple Products";
        }
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMultipleProductIdsCommaSeparated() {
        // Ids 4 and 9 give "4,9" and are cached; an empty list returns "" without caching, and a
        // null list returns the null field.
        if (TextUtils.isEmpty(multipleProductIdsCommaSeparated)) {
            if (productList != null) {
                Iterator<MicroProduct> it = productList.iterator();
                if (!it.hasNext()) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                sb.append(it.next().getProductId());
                while (it.hasNext()) {
                    sb.append(",");
                    sb.append(it.next().getProductId());
                }
                multipleProductIdsCommaSeparated = sb.toString();
            }
        }

        return multipleProductIdsCommaSeparated;
    }

    public void setMultipleProductIdsCommaSeparated(String multipleProductIdsCommaSeparated) {
        this.multipleProductIdsCommaSeparated = multipleProductIdsCommaSeparated;
    }

    public void setOrderId(String orderId) {
        PurchaseManager manager = new PurchaseManager();
        // The update goes by the original id list, and reset then reloads products that carry the
        // new order id.
        manager.updateMicroProductsList(productIds, orderId);
        reset();
    }
}
