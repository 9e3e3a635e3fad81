/*
 * Walks a new user from the splash through OTP sign-up, grade choice and the profile form. It
 * checks the free-trial window stored on the way and the welcome screen after the sync. Each test
 * starts and ends in a fresh process with the trial bypass switched back on, so only this test,
 * which turns it off first, sees the trial flow. Stored start and end times are parsed with one
 * pattern and compared in whole days. The end date is reformatted to match the welcome text.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.StubServer;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * A new user completes the profile, which starts the free trial (with the app's
 * signed token), and after the sync sees the trial's welcome screen.
 */
@RunWith(AppTestRunner.class)
public class CompleteProfileTest {

    /**
     * Runs both before and after each test, so a bypass flag changed inside a test never leaks
     * into the next one.
     */
    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
        AppDriver.remoteConfigDefault(ConfigManager.BYPASS_FREE_TRIAL_FLOW, true);
    }

    @Test
    public void newUserCompletesTheProfileStartsTheTrialAndIsWelcomed() throws Exception {
        // The trial flow runs only while remote config does not bypass it.
        AppDriver.remoteConfigDefault(ConfigManager.BYPASS_FREE_TRIAL_FLOW, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AuthenticationActivity auth = AppDriver.next(splash, AuthenticationActivity.class);
        AppDriver.click(auth, R.id.tvGetStarted);
        String mobile = AppDriver.freshMobile();
        AppDriver.type(auth, R.id.etMobileNo, mobile);
        AppDriver.click(auth, R.id.tvVerify);
        AppDriver.waitUntil("OTP step", () -> AppDriver.shown(auth, R.id.etOtp));
        // The stub server keeps the OTP it sent to the number, so the test reads it from there
        // instead of receiving a message.
        AppDriver.type(auth, R.id.etOtp, StubServer.readOtp(mobile));
        AppDriver.click(auth, R.id.tvNext);
        SelectGradeActivity grades = AppDriver.next(auth, SelectGradeActivity.class);
        AppDriver.clickText(grades, "MBBS Final Year");

        InitProfileActivity init = AppDriver.next(grades, InitProfileActivity.class);
        // Starting the trial is asynchronous, and the end time stays an empty string until the
        // trial is stored, so non-emptiness is the signal to go on.
        AppDriver.waitUntil("trial started", () -> !SharedPrefUtils.getFreeTrialEndTime().isEmpty());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A start at noon and an end at noon seven days later differ by 604,800,000 ms, which
        // toDays turns into 7. toDays truncates, so an end even one second short of seven days
        // would give 6.
        long days = TimeUnit.MILLISECONDS.toDays(format.parse(SharedPrefUtils.getFreeTrialEndTime()).getTime()
                - format.parse(SharedPrefUtils.getFreeTrialStartTime()).getTime());
        assertEquals("seed: free_trial_days", 7, days);

        // Proceed on an empty form must be refused with the name error before anything moves on.
        AppDriver.clickText(init, "Proceed");
        assertEquals("Please enter Name", String.valueOf(((TextInputLayout) init.findViewById(R.id.tiName)).getError()));
        AppDriver.type(init, R.id.etName, "Meera Iyer");
        AppDriver.type(init, R.id.etEmail, "meera" + mobile + "@mail.example");
        AppDriver.type(init, R.id.etPassword, "secret12");
        AppDriver.clickText(init, "Proceed");
        PostAuthActivity postAuth = AppDriver.next(init, PostAuthActivity.class);
        // The typed full name is stored split, with its second word as the last name.
        assertEquals("Iyer", QuavodorApplication.getInstance().getNewProfileData().getLastName());

        FreeTrialActivationScreen welcome = AppDriver.next(postAuth, FreeTrialActivationScreen.class);
        // The greeting uses only the first word of the typed name.
        assertEquals("Hi Meera,", ((TextView) welcome.findViewById(R.id.tvUserName)).getText().toString());
        // The welcome text shows the end date in month-day-year form, so the stored end time is
        // reformatted with that pattern before the substring check. A pattern that differs from
        // the screen's would fail it.
        String endDate = new SimpleDateFormat("MMM dd, yyyy").format(format.parse(SharedPrefUtils.getFreeTrialEndTime()));
        assertTrue(((TextView) welcome.findViewById(R.id.tvDescription)).getText().toString().contains(endDate));
        AppDriver.click(welcome, R.id.btnStart);
        // Start must lead on to the free live-class course enrolment screen.
        AppDriver.nextIntent(welcome, FreemiumLiveClassCourseEnrolmentActivity.class);
    }
}
