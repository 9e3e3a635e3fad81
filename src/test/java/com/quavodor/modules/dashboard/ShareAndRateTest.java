/*
 * Clicks the share card and then the rate card, and checks the intents they start. The share card
 * starts a chooser wrapping a plain-text ACTION_SEND whose text ends in the app's store link. The
 * rate card starts an ACTION_VIEW on the market URI of the package.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.quavodor.AppTestRunner;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The share card offers the app's link to any sharing app; the rate card opens its store page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ShareAndRateTest {

    @Test
    public void shareOffersTheAppLinkAndRateOpensTheStorePage() {
        DashboardActivity dashboard = Home.open(AppDriver.signIn());

        Home.clickCardOf(Home.text(dashboard, "Share with Friends"));
        // The chooser is the outer intent, and the share intent itself travels in its
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // endsWith lets the share message carry any text before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.quavodor"));

        Home.clickCardOf(Home.text(dashboard, "Rate us 5 Star on Playstore"));
        // Each getNextStartedActivity call pops one intent, so this one is the rate card's start,
        // not the share card's.
        Intent rate = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.quavodor"), rate.getData());
    }
}
