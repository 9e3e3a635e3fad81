/*
 * Runs the checkout by hand under Robolectric, which records started activities without launching
 * them. Each screen is built from the intent its predecessor started, and its result is passed
 * back with AppDriver.returnResult: first the address screen, then PayU. The order screen finishes
 * once both have answered.
 */
package com.quavodor.modules.purchase;

import android.content.Intent;
import android.widget.Spinner;

import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.controller.ShipmentAddressActivity;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.robolectric.Robolectric;

/** The checkout the store and the product page share: first address, order, PayU. */
final class CheckoutSteps {

    private CheckoutSteps() {
    }

    /** Runs the order screen of this intent to its end; returns it, finished. */
    static CreateOrderActivity payWithNewAddress(Intent orderIntent) {
        CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, orderIntent).setup().get();
        Intent addressIntent = AppDriver.nextIntent(order, ShipmentAddressActivity.class);
        ShipmentAddressActivity address = Robolectric.buildActivity(ShipmentAddressActivity.class, addressIntent).setup().get();
        Spinner states = address.findViewById(R.id.spinnerState);
        // The wait needs more than one entry, because index 1 is selected next.
        AppDriver.waitUntil("states listed", () -> states.getAdapter() != null && states.getAdapter().getCount() > 1);
        states.setSelection(1);
        AppDriver.withText(address.getWindow().getDecorView(), "Save address").performClick();
        AppDriver.returnResult(order, addressIntent, address);

        Intent payIntent = AppDriver.nextIntent(order, PayUBaseActivity.class);
        PayUBaseActivity payU = Robolectric.buildActivity(PayUBaseActivity.class, payIntent).setup().get();
        // The PayU screen is returned without any payment being made; callers then see the order's
        // failure.
        AppDriver.returnResult(order, payIntent, payU);
        AppDriver.waitUntil("order screen closed", order::isFinishing);
        return order;
    }
}
