/*
 * Keeps the local product-access and purchased-product tables in step with the order-search API,
 * and answers yes/no access questions from them. getUserAccessInfo and getPurchasedProductInfo
 * post an order-search request that differs only in its data type, paid_info or order_search_info.
 * The parsed results come back through saveAccessList and persistPurchasedProductInfo, each of
 * which clears its table and refills it in one batch. The is... and getPurchased... checks read
 * only the ProductAccessData rows, and most of them filter by the logged-in user id from
 * QuavodorApplication.
 */
package com.quavodor.modules.product.model.manager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductManager extends Manager {

    /**
     * Both request methods post to this one endpoint; the data type parameter is what tells the
     * two searches apart.
     */
    private String API_PURCHASE_ORDER_SEARCH_API = "https://srv1.purchase.example/purchaseapi/v1/orderSearch";

    public ProductManager(Dao dao) {
        super(dao);
    }

    public ProductManager() {
        super();
    }

    public ProductManager(ApiParser parser,
                          OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * A null or empty list leaves the table untouched, so earlier rows survive; only a non-empty
     * list replaces the stored access rows.
     */
    public void saveAccessList(List<ProductAccessData> arrayList) {

        try {
            if (arrayList != null && !arrayList.isEmpty()) {
                TableUtils.clearTable(getHelper().getConnectionSource(), ProductAccessData.class);
            }

            // Rows are inserted inside one batch; a row that fails to insert is printed and
            // skipped, so the remaining rows are still written.
            getHelper().getProductAccessDao().callBatchTasks(() -> {
                for (ProductAccessData accessData : arrayList) {
                    try {
                        getHelper().getProductAccessDao().create(accessData);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request asks for active-product access entries for userId; the reply is handled by
     * whichever ApiParser this manager was built with.
     */
    public void getUserAccessInfo(String environment, long userId) {
        String requestUrl = API_PURCHASE_ORDER_SEARCH_API;
        Map<String, String> params = new HashMap<>();
        params.put("data[data][filters][product_active]", "1");
        params.put("data[data][type]", "paid_info");
        params.put("data[data][filters][user_id]", "" + userId);
        postData(requestUrl, null, params, environment);
    }


    /**
     * Same request as getUserAccessInfo, except the type is order_search_info, so the reply lists
     * the orders themselves.
     */
    public void getPurchasedProductInfo(String environment, long userId) {
        String requestUrl = API_PURCHASE_ORDER_SEARCH_API;
        Map<String, String> params = new HashMap<>();
        params.put("data[data][filters][product_active]", "1");
        params.put("data[data][type]", "order_search_info");
        params.put("data[data][filters][user_id]", "" + userId);
        postData(requestUrl, null, params, environment);
    }

    public List<PurchasedProduct> getPurchasedProductsList() {

        try {
            return getHelper().getPurchasedProductsDao().queryForAll();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike saveAccessList, this clears the table even for an empty list, so no orders means no
     * stored purchases.
     */
    public void persistPurchasedProductInfo(List<PurchasedProduct> orders) {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), PurchasedProduct.class);
            getHelper().getPurchasedProductsDao().callBatchTasks(() -> {
                for (PurchasedProduct mPurchasedProduct : orders) {
                    try {
                        getHelper().getPurchasedProductsDao().create(mPurchasedProduct);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                return null;
            });
            // The stored products are marked bought or not from these purchases.
            PurchaseManager purchaseManager = new PurchaseManager();
            for (MicroProduct product : purchaseManager.getProductList()) {
                purchaseManager.markPurchase(product);
                purchaseManager.updateProduct(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one access row for the logged-in user has this course id; any query error
     * yields false.
     */
    public boolean isPaidForCourse(int courseId) {

        try {
            QueryBuilder<ProductAccessData, Integer> qb = getHelper().getProductAccessDao().queryBuilder();
            qb.groupBy("courseId").where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId()).and().eq("courseId", courseId);

            return qb.countOf() > 0;

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    public boolean isLiveClassFreemiumUser() {
        // A fresh manager from the no-argument constructor performs the check, and its answer is
        // negated: no live-class access means freemium.
        return !(new ProductManager().isPaidForAnyLiveClass());

    }

    public boolean isPaidForAnyLiveClass() {

        try {
            QueryBuilder<ProductAccessData, Integer> qb = getHelper().getProductAccessDao().queryBuilder();
            // No user filter is applied here, so a live row for any user id counts.
            qb.where().not().eq("isLive", 0);

            return qb.countOf() > 0;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isPaidForDoubtsOnChat(int subjectId) {

        try {
            QueryBuilder<ProductAccessData, Integer> qb = getHelper().getProductAccessDao().queryBuilder();
            // Requires a positive isDoubtsOnChat flag, the given subject and the logged-in user;
            // all three must hold on the same row.
            qb.where().gt("isDoubtsOnChat", 0).and().eq("subjectId", subjectId).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());

            return qb.countOf() > 0;

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    public boolean isPaidForCourseLiveSubjectId(int courseId, String liveSubjectId) {

        try {
            QueryBuilder<ProductAccessData, Integer> qb = getHelper().getProductAccessDao().queryBuilder();
            // The subject id arrives as a String and is compared as given against the stored
            // subjectId column.
            qb.where().gt("isLive", 0).and().eq("courseId", courseId).and().eq("subjectId", liveSubjectId).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());

            return qb.countOf() > 0;

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    /**
     * Joins the subject ids of the user's live rows for the course with commas, e.g. rows with
     * subjects 4 and 9 give "4,9"; returns null when there are none or the query fails.
     */
    public String getPurchasedLiveClassSubjectIds(int courseId) {


        try {
            QueryBuilder<ProductAccessData, Integer> qb = getHelper().getProductAccessDao().queryBuilder();
            qb.where().gt("isLive", 0).and().eq("courseId", courseId).and().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId());

            List<ProductAccessData> liveSubjectIds = qb.query();
            Iterator<ProductAccessData> dataList = liveSubjectIds.iterator();
            if (!dataList.hasNext()) {
                return null;
            } else {
                StringBuilder builder = new StringBuilder();
                // The first id is appended before the loop so that commas only go between ids,
                // never before the first or after the last.
                builder.append(dataList.next().getSubjectId());
                while (dataList.hasNext()) {
                    builder.append(",");
                    builder.append(dataList.next().getSubjectId());
                }
                return builder.toString();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return null;
    }
}
