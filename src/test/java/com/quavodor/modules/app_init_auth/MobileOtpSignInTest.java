/*
 * Signs up a fresh number by OTP. A wrong code must keep the user signed out, while the right one
 * signs in and leads to grade selection. The code is read from the stub server's record for the
 * number, and login state is checked through a new AuthManager each time.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.StubServer;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/** Sign up or log in with a mobile number and the OTP the server sends. */
@RunWith(AppTestRunner.class)
public class MobileOtpSignInTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    @Test
    public void newNumberSignsUpWithTheOtpAndAWrongOtpIsRefused() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AuthenticationActivity auth = AppDriver.next(splash, AuthenticationActivity.class);

        AppDriver.click(auth, R.id.tvGetStarted);
        // Verify with an empty number must set the mobile error on its layout without reaching the
        // OTP step.
        AppDriver.click(auth, R.id.tvVerify);
        TextInputLayout tiMobile = auth.findViewById(R.id.tiMobile);
        assertEquals("Please enter Mobile Number", String.valueOf(tiMobile.getError()));
        String mobile = AppDriver.freshMobile();
        AppDriver.type(auth, R.id.etMobileNo, mobile);
        AppDriver.click(auth, R.id.tvVerify);
        AppDriver.waitUntil("OTP step", () -> AppDriver.shown(auth, R.id.etOtp));
        String otp = StubServer.readOtp(mobile);
        assertNotNull("server sent no OTP", otp);

        // A real code of 1234 gets 4321 and any other code gets 1234. The cut then keeps the typed
        // code no longer than the real one.
        String wrong = otp.equals("1234") ? "4321" : "1234";
        AppDriver.type(auth, R.id.etOtp, wrong.substring(0, Math.min(wrong.length(), otp.length())));
        AppDriver.click(auth, R.id.tvNext);
        TextInputLayout tilOtp = auth.findViewById(R.id.tilOtp);
        // A refused code shows as an error on the OTP layout, which only appears after the server
        // answers, hence the wait.
        AppDriver.waitUntil("wrong OTP refused", () -> tilOtp.getError() != null);
        assertTrue(!new AuthManager().isUserLoggedIn());

        AppDriver.type(auth, R.id.etOtp, otp);
        AppDriver.click(auth, R.id.tvNext);
        // Only the correct code flips the stored login state, and the user id must then be a
        // positive value.
        AppDriver.waitUntil("signed in", () -> new AuthManager().isUserLoggedIn());
        assertTrue(QuavodorApplication.getInstance().getLoggedInUserId() > 0);
        // A new user has no board yet, so the app asks for board and grade next.
        AppDriver.next(auth, SelectGradeActivity.class);
    }
}
