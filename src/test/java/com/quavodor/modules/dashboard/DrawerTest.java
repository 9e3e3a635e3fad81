/*
 * Signs in, opens the dashboard and drives its NavigationView. The FAQ item starts the web view
 * with the FAQ URL, and the header opens the profile. Choosing a course menu item by its id stores
 * that course and reloads the dashboard with only that course's subjects.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The drawer switches the course, opens the FAQ page and the profile. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DrawerTest {

    @Test
    public void drawerSwitchesCourseOpensFaqAndProfile() {
        Intent intent = AppDriver.signIn();
        DashboardActivity dashboard = Home.open(intent);
        // A subject of the first course is awaited so the dashboard and its drawer are loaded
        // before any menu item is used.
        Home.text(dashboard, "Physiology");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);

        // performIdentifierAction runs the item's selection as a tap would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_faq, 0);
        Intent faq = AppDriver.nextIntent(dashboard, WebViewActivityNew.class);
        assertEquals("https://learning-portal.example/faq?appView=1", faq.getStringExtra("webUrl"));

        drawer.getHeaderView(0).performClick();
        NavigationProfileActivity profile = AppDriver.next(dashboard, NavigationProfileActivity.class);
        Home.text(profile, "Asha Rao");

        // Course 502 (the user's grade has two courses) teaches Anatomy only.
        drawer.getMenu().performIdentifierAction(502, 0);
        // The course id must already be stored in the application when the item's action returns,
        // before the reloaded dashboard is checked.
        assertEquals(502, QuavodorApplication.getInstance().getCourseId());
        DashboardActivity reloaded = AppDriver.next(dashboard, DashboardActivity.class);
        Home.text(reloaded, "NEET PG Grand Tests");
        Home.text(reloaded, "Anatomy");
        // Home.shows checks once without waiting. It runs only after Anatomy was awaited, so the
        // reloaded screen has already filled.
        assertFalse(Home.shows(reloaded, "Physiology"));
    }
}
