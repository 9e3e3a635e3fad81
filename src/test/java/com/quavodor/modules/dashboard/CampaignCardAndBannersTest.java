/*
 * Sets remote-config values so the dashboard shows a sticky campaign card, then checks that the
 * card's link resolves to DeepLinkActivity. Next it clicks the second offer banner and follows
 * that link through DeepLinkActivity to a new DashboardActivity, which starts the store.
 * FirebaseRemoteConfig is one shared instance, so its defaults are emptied after each test.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.webengage.DeepLinkActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.store.controller.DashboardPremiumCardsAdapter;
import com.quavodor.modules.store.controller.StoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The remote-config campaign card and offer banners open their links through DeepLinkActivity. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CampaignCardAndBannersTest {

    @After
    public void dropRemoteConfig() {
        // Emptying the defaults keeps the sticky-card values from reaching later tests that use
        // the same remote-config instance.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    @Test
    public void stickyCardOpensItsCampaignAndAnOfferBannerOpensTheStore() {
        Intent intent = AppDriver.signIn();
        // Remote config is set before the dashboard is built, and Home.remoteConfig waits for the
        // setDefaultsAsync task to complete.
        Home.remoteConfig("show_in_app_sticky_notification", true, "sticky_notification_title", "Grand Test 5",
                "sticky_notification_action_url", "pgp_web_engage://dashboard?tabName=TEST");
        DashboardActivity dashboard = Home.open(intent);

        Home.text(dashboard, "Grand Test 5");
        AppDriver.click(dashboard, R.id.cardContainer);
        // The link is not followed here. Instead, the package manager is asked which activity
        // handles it, which proves the custom scheme is registered to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(), handlerOf(viewed(dashboard)));

        // The second banner of the app's default banner list links to the store tab.
        Home.list(dashboard, DashboardPremiumCardsAdapter.class).getChildAt(1).performClick();
        Uri link = viewed(dashboard);
        assertEquals("pgp_web_engage://dashboard?tabName=STORE", link.toString());
        // Robolectric records started activities without launching them, so DeepLinkActivity is
        // built by hand with the banner's link as an ACTION_VIEW intent.
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        DashboardActivity storeTab = AppDriver.next(deepLink, DashboardActivity.class);
        AppDriver.nextIntent(storeTab, StoreActivity.class);
    }

    /** The link the activity opened just now. */
    private static Uri viewed(Activity activity) {
        // getNextStartedActivity pops the oldest recorded start, so each call consumes one intent.
        // This helper must therefore run exactly once per click.
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData();
    }

    private static String handlerOf(Uri link) {
        // With flags 0, resolveActivity returns null when nothing matches, and reading
        // activityInfo would then throw here.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name;
    }
}
