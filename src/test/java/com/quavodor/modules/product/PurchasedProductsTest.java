package com.quavodor.modules.product;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.modules.product.controller.PurchasedProductsActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** My purchases, from the profile page, lists the paid orders the sign-in sync fetched: none for a new user. */
@RunWith(AppTestRunner.class)
public class PurchasedProductsTest {

    @Test
    public void myPurchasesSaysTheUserHasNotSubscribed() {
        AppDriver.signIn();
        // The navigation drawer's header opens this screen the same way.
        NavigationProfileActivity profile = Robolectric.buildActivity(NavigationProfileActivity.class).setup().get();
        AppDriver.click(profile, R.id.tvMyPurchases);
        PurchasedProductsActivity purchases = AppDriver.next(profile, PurchasedProductsActivity.class);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You haven't subscribed yet", Shadows.shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("screen closed", purchases::isFinishing);
    }
}
