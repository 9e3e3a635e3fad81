/*
 * Opens product screens through the push click handler, as a tapped notification would. It runs
 * the checkout through CheckoutSteps, records paid orders with AppDriver.paidOrder and opens the
 * screen again to see the synced state. The monthly product 903 goes from Subscribe, to a failed
 * payment, to Unsubscribe with its end date. The one-off product 901 shows only Already Paid once
 * it is paid.
 */
package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A push opens a product the server describes; subscribing fails at payment; once the back
 * office records a paid order and the app syncs, the monthly product offers Unsubscribe, which the
 * server's cancel answers, and a one-off product shows Already Paid.
 */
@RunWith(AppTestRunner.class)
public class ProductDetailTest {

    @Test
    public void pushedProductSubscribesUntilPaymentFailsAndUnsubscribesOncePaid() {
        AppDriver.signIn();
        ProductDetailActivity detail = openFromPush(903);
        Button subscribe = detail.findViewById(R.id.btnSubscribe);
        TextView price = detail.findViewById(R.id.tvPrice);
        AppDriver.waitUntil("product shown", () -> price.getText().length() > 0);
        assertEquals("Subscribe", subscribe.getText().toString());
        assertEquals("\u20B9199/month", price.getText().toString());
        subscribe.performClick();
        Intent orderIntent = AppDriver.nextIntent(detail, CreateOrderActivity.class);
        CreateOrderActivity order = CheckoutSteps.payWithNewAddress(orderIntent);
        // Passing the finished order's result back to the product screen is what shows the
        // "Payment Failed!" dialog.
        AppDriver.returnResult(detail, orderIntent, order);
        assertNotNull(AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment Failed!"));

        // Only the back office (the tests' route) records a paid order; the app learns of it by its sync.
        AppDriver.paidOrder("productId", "903");
        // The expected end is 30 days ahead: 30 × 86,400,000 ms = 2,592,000,000 ms. The L suffix
        // keeps this product in long arithmetic, and the pattern and the default locale must match
        // what the app prints.
        String paidUntil = new SimpleDateFormat("dd MMM, yyyy").format(new Date(System.currentTimeMillis() + 30 * 86_400_000L));
        ProductDetailActivity paid = openFromPush(903);
        Button unsubscribe = paid.findViewById(R.id.btnSubscribe);
        assertEquals("Unsubscribe", unsubscribe.getText().toString());
        unsubscribe.performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to unsubscribe?", Shadows.shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a new alert has replaced the confirmation, that is, when the cancel's
        // answer is shown.
        AppDriver.waitUntil("the cancel's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        String answer = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The answer is the assertion message, so a failure shows the server's actual text.
        assertTrue(answer, answer.startsWith("You have been successfully unsubscribed") && answer.contains("active till " + paidUntil));

        AppDriver.paidOrder("productId", "901");
        ProductDetailActivity oneOff = openFromPush(901);
        Button alreadyPaid = oneOff.findViewById(R.id.btnAlreadyPaid);
        AppDriver.waitUntil("one-off product shown", () -> ((TextView) oneOff.findViewById(R.id.tvPrice)).getText().length() > 0);
        assertTrue("Already Paid shown", alreadyPaid.isShown());
        assertEquals("Already Paid", alreadyPaid.getText().toString());
        // For the paid one-off product, the Subscribe button must be hidden while Already Paid is
        // shown.
        assertFalse(oneOff.findViewById(R.id.btnSubscribe).isShown());
    }

    /**
     * Builds the push data the click handler reads, a screen name and the product id as a string.
     * The handler starts the activity, and the test then builds the intent the shadow application
     * recorded.
     */
    private static ProductDetailActivity openFromPush(int productId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("screen", "product_description");
        data.putString("productId", "" + productId);
        new PushNotificationCallbacksImpl().onPushNotificationClicked(app, new PushNotificationData("Pharmacology", "Now monthly", "x1", data));
        return Robolectric.buildActivity(ProductDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }
}
