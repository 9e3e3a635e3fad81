package com.quavodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestLoadsItsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QuavodorApplication);
        assertEquals(app, QuavodorApplication.getInstance());
        TypedValue value = new TypedValue();
        app.setTheme(R.style.MyMaterialTheme);
        assertTrue(app.getTheme().resolveAttribute(R.attr.colorPrimary, value, true));
        assertEquals(ContextCompat.getColor(app, R.color.color_primary), value.data);
    }

    @Test
    public void splashSendsALoggedOutUserToAuthentication() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        while (next != null && !AuthenticationActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull("SplashActivity did not open AuthenticationActivity", next);
    }
}
