/*
 * Drives a purchase through the app's own screens: sign in, wait for the store's list, add one
 * product to the cart and pay, then carry the order screen's result back to the store. AppDriver
 * does the waiting, clicking and intent capture. CheckoutSteps builds the order screen, fills it
 * and returns it finished. The store reacts to the result code that screen hands back.
 */
package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.store.controller.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The store lists the server's products; an order with an address is created; PayU fails; the app says so. */
@RunWith(AppTestRunner.class)
public class StoreCheckoutTest {

    @Test
    public void orderFromTheStoreEndsInTheFailedPaymentDialog() {
        AppDriver.signIn();
        // The dashboard's Store tab opens StoreActivity the same way.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View root = store.getWindow().getDecorView();
        // The list fills asynchronously, so every lookup below runs only after this wait; withText
        // gives null when no view shows the text.
        AppDriver.waitUntil("products listed", () -> AppDriver.withText(root, "Anatomy PG Plus") != null);
        assertNull("inactive product listed", AppDriver.withText(root, "Old Grand Test Pack"));
        ((View) AppDriver.withText(root, "Anatomy PG Plus").getParent()).findViewById(R.id.tv_add).performClick();
        AppDriver.waitUntil("cart shown", () -> AppDriver.shown(store, R.id.bottomCard));
        AppDriver.click(store, R.id.payNow);

        // The order screen is captured as a started intent rather than launched, so the test can
        // build it and later feed its result back.
        Intent orderIntent = AppDriver.nextIntent(store, CreateOrderActivity.class);
        CreateOrderActivity order = CheckoutSteps.payWithNewAddress(orderIntent);
        assertEquals(CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED, Shadows.shadowOf(order).getResultCode());
        // Delivering the order screen's result to the store is what opens the dialog checked next.
        AppDriver.returnResult(store, orderIntent, order);
        assertNotNull(AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment Failed!"));
    }
}
