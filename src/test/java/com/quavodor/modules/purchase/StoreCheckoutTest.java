package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.controller.ShipmentAddressActivity;
import com.quavodor.modules.store.controller.StoreActivity;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 41: the store lists the server's products; an order with an address is created; PayU fails; the app says so. */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckoutTest {

    @Test
    public void orderFromTheStoreEndsInTheFailedPaymentDialog() {
        AppDriver.signIn();
        // The dashboard's Store tab opens StoreActivity the same way.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View root = store.getWindow().getDecorView();
        AppDriver.waitUntil("products listed", () -> AppDriver.withText(root, "Anatomy PG Plus") != null);
        assertTrue(AppDriver.withText(root, "Old Grand Test Pack") == null);
        ((View) AppDriver.withText(root, "Anatomy PG Plus").getParent()).findViewById(R.id.tv_add).performClick();
        AppDriver.waitUntil("cart shown", () -> AppDriver.shown(store, R.id.bottomCard));
        AppDriver.click(store, R.id.payNow);

        Intent orderIntent = AppDriver.nextIntent(store, CreateOrderActivity.class);
        CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, orderIntent).setup().get();
        Intent addressIntent = AppDriver.nextIntent(order, ShipmentAddressActivity.class);
        ShipmentAddressActivity address = Robolectric.buildActivity(ShipmentAddressActivity.class, addressIntent).setup().get();
        Spinner states = address.findViewById(R.id.spinnerState);
        AppDriver.waitUntil("states listed", () -> states.getAdapter() != null && states.getAdapter().getCount() > 1);
        states.setSelection(1);
        AppDriver.withText(address.getWindow().getDecorView(), "Save address").performClick();
        AppDriver.returnResult(order, addressIntent, address);

        Intent payIntent = AppDriver.nextIntent(order, PayUBaseActivity.class);
        PayUBaseActivity payU = Robolectric.buildActivity(PayUBaseActivity.class, payIntent).setup().get();
        AppDriver.returnResult(order, payIntent, payU);
        AppDriver.waitUntil("order screen closed", order::isFinishing);
        assertEquals(CreateOrderActivity.RESULT_CODE_PAYMENT_FAILED, Shadows.shadowOf(order).getResultCode());

        AppDriver.returnResult(store, orderIntent, order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.withText(dialog.getWindow().getDecorView(), "Payment Failed!"));
    }
}
