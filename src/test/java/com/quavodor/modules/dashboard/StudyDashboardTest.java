/*
 * Signs in, activates a free trial through AuthManager with a token from Quavodor's builder, sets
 * bypass_free_trial to false and opens the dashboard. It checks the trial notice, the subjects,
 * the offers and a popular video. It then checks the bottom navigation: the test and ANA items
 * swap the container fragment, the store item starts StoreActivity, and the Expert Help card on
 * the study tab switches to the doubts fragment.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.fragments.DocQuestionDashboardFragment;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The study dashboard's cards for a signed-in user on a free trial, and its bottom navigation. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class StudyDashboardTest {

    @Test
    public void dashboardShowsTheTrialSubjectsOffersAndVideosAndItsTabsOpen() {
        Intent intent = AppDriver.signIn();
        String token = new Quavodor().initAccessKey("com.quavodor").initSecretKey("YOUR_SECRET_KEY").getToken();
        // AppDriver.call waits for activateFreeTrial to finish, so the trial is active on the
        // server before the dashboard is built.
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).activateFreeTrial("ACTIVATE_FREE_TRIAL", token));
        // Set after the trial is active and before the dashboard opens, over the app's own
        // defaults.
        Home.remoteConfig("bypass_free_trial", false);
        DashboardActivity dashboard = Home.open(intent);

        Home.text(dashboard, "Your free trial will expire in");
        Home.text(dashboard, "Anatomy");
        Home.text(dashboard, "Pharmacology");
        Home.text(dashboard, "OFFERS AND MORE");
        // Popular videos of the course (top videos on the server) replace their loader.
        Home.text(dashboard, "Brachial Plexus in Ten Minutes");

        AppDriver.click(dashboard, R.id.menu_test);
        // shownTab waits only for some fragment to be in the container, so each type check follows
        // the click that swapped it.
        assertTrue(shownTab(dashboard) instanceof DashboardTestFragment);
        AppDriver.click(dashboard, R.id.menu_ana);
        assertTrue(shownTab(dashboard) instanceof AnaDashboardFragment);
        AppDriver.click(dashboard, R.id.menu_store);
        // The store item opens a separate activity instead of a tab.
        AppDriver.nextIntent(dashboard, StoreActivity.class);

        // The Expert Help card leads to the doubts tab.
        AppDriver.click(dashboard, R.id.menu_study);
        Home.clickCardOf(Home.text(dashboard, "Expert Help available 24x7"));
        assertTrue(shownTab(dashboard) instanceof DocQuestionDashboardFragment);
    }

    private static Fragment shownTab(DashboardActivity dashboard) {
        // findFragmentById is called twice, first to wait until the container has a fragment and
        // then to return it.
        AppDriver.waitUntil("tab", () -> dashboard.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
