package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 42: a push opens a product the server describes; subscribing fails at payment; a product
 * the test marks paid offers Unsubscribe, which the server refuses for a subscription it never sold.
 */
@RunWith(AppTestRunner.class)
public class ProductDetailTest {

    @Test
    public void pushedProductSubscribesUntilPaymentFailsAndCannotUnsubscribeUnpaid() {
        AppDriver.signIn();
        ProductDetailActivity detail = openFromPush();
        Button subscribe = detail.findViewById(R.id.btnSubscribe);
        TextView price = detail.findViewById(R.id.tvPrice);
        AppDriver.waitUntil("product shown", () -> price.getText().length() > 0);
        assertEquals("Subscribe", subscribe.getText().toString());
        assertEquals("\u20B9199/month", price.getText().toString());
        subscribe.performClick();
        Intent orderIntent = AppDriver.nextIntent(detail, CreateOrderActivity.class);
        CreateOrderActivity order = CheckoutSteps.payWithNewAddress(orderIntent);
        AppDriver.returnResult(detail, orderIntent, order);
        assertNotNull(AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment Failed!"));

        // Only test code can mark the product paid.
        MicroProduct product = new PurchaseManager().getProductByProductId(903);
        product.setIsPurchased(1);
        new PurchaseManager().updateProduct(product);
        ProductDetailActivity paid = openFromPush();
        Button unsubscribe = paid.findViewById(R.id.btnSubscribe);
        assertEquals("Unsubscribe", unsubscribe.getText().toString());
        unsubscribe.performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertSame("a success popup was shown", sure, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static ProductDetailActivity openFromPush() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("screen", "product_description");
        data.putString("productId", "903");
        new PushNotificationCallbacksImpl().onPushNotificationClicked(app, new PushNotificationData("Pharmacology", "Now monthly", "x1", data));
        return Robolectric.buildActivity(ProductDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }
}
