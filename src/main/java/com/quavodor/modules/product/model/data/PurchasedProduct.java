/*
 * Plain ORMLite row of the purchased_products table, with getters and setters and no logic; the
 * database assigns its key on insert, so several rows may share a productId.
 */
package com.quavodor.modules.product.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One product the user has bought (orderSearch order_search_info). Start and end dates are
 * millis; ids that were missing are -1.
 */
@DatabaseTable(tableName = "purchased_products")
public class PurchasedProduct extends AppData {

    /**
     * Generated key, so a new object keeps 0 here until ORMLite creates its row; productId, not
     * this, names the product.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int productId;

    @DatabaseField
    private String productName;

    @DatabaseField
    private int userId;

    @DatabaseField
    private long startDate;

    /**
     * Uses the same millisecond scale as startDate, so a 30-day product has endDate - startDate =
     * 2,592,000,000.
     */
    @DatabaseField
    private long endDate;

    @DatabaseField
    private String productDescription;

    public PurchasedProduct() {
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }
}
