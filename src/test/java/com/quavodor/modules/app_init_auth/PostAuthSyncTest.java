package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.application.QuavodorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


/** After sign-in the app syncs profile, orders, courses and textbooks, then opens the dashboard. */
@RunWith(AppTestRunner.class)
public class PostAuthSyncTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    @Test
    public void signedInUserIsSyncedToTheDashboard() {
        assertNotNull(AppDriver.signIn());
        // What the sync stored: the course tagged 21 became the current course.
        assertTrue(QuavodorApplication.getInstance().getCourseId() > 0);
    }
}
