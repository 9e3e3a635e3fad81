package com.quavodor.application.upgrade;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The dashboard starts Play's immediate update when the store offers one. Play's own test
 * double (FakeAppUpdateManager) plays the store, given to the app where it asks Play for its
 * update manager. (The blocker screen at start: LaunchRoutingTest.)
 */
@RunWith(AppTestRunner.class)
@Config(shadows = AppUpdateTest.PlayStore.class)
public class AppUpdateTest {

    @Test
    public void dashboardStartsTheImmediateUpdateTheStoreOffers() {
        FakeAppUpdateManager store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        PlayStore.store = store;
        store.setUpdateAvailable(1_000_000);
        Intent dashboard = AppDriver.signIn();
        Robolectric.buildActivity(DashboardActivity.class, dashboard).setup();
        AppDriver.waitUntil("the update screen", store::isImmediateFlowVisible);
        assertEquals(AppUpdateType.IMMEDIATE, (int) store.getTypeForUpdateInProgress());
    }

    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStore {
        static AppUpdateManager store;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return store;
        }
    }
}
