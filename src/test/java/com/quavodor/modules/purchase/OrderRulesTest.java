/*
 * Saves a payment address for the user through PurchaseManager and AuthManager, then caches
 * product 901 from the server. It lowers only the local cached price to 399, so
 * ProductDetailActivity starts an order at a price the server does not accept. The test then waits
 * for the refusal alert and dismisses it.
 */
package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server prices an order itself: one sent with a stale cached price is refused with its message. */
@RunWith(AppTestRunner.class)
public class OrderRulesTest {

    @Test
    public void orderAtAStaleCachedPriceIsRefused() {
        AppDriver.signIn();
        Bundle state = new Bundle();
        state.putInt("countryId", 1);
        state.putInt("stateId", 11);
        // The answer's data is the new address's id, as a string.
        String addressId = (String) AppDriver.call(listener -> new PurchaseManager(new PurchaseParser(), listener)
                .postAddressForShipmentOrder("post_address", state)).getData();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The id is saved as the profile's payment address before any order starts.
        profile.setPaymentAddressId(addressId);
        new AuthManager().updateUserProfile(profile);
        AppDriver.call(listener -> new PurchaseManager(new PurchaseParser(), listener).getProductDetail("GET_PRODUCT_DETAIL", 901));
        // Only the local copy is changed; the server keeps its own price, which causes the
        // mismatch.
        MicroProduct cached = new PurchaseManager().getProductByProductId(901);
        cached.setPrice(399);
        new PurchaseManager().updateProduct(cached);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", 901);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        AppDriver.click(detail, R.id.btnSubscribe);
        CreateOrderActivity order = AppDriver.next(detail, CreateOrderActivity.class);
        // The alert comes from the server's answer, so the test polls until one appears.
        AppDriver.waitUntil("order refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The amount does not match the price of the products", Shadows.shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the refusal must close the order screen.
        AppDriver.waitUntil("order screen closed", order::isFinishing);
    }
}
