/*
 * Drives mobile-number verification end to end through the app's screens against StubServer. After
 * sign-in the number is changed, so the next splash launch routes to the verify screen. The number
 * is edited again from there. A wrong OTP is refused with a toast and leaves the profile
 * unverified, and the right one opens the dashboard with the profile verified and holding the new
 * number. A second test checks that changing only the number keeps the country code picked in an
 * earlier edit.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.StubServer;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.ProfileDriver;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A changed mobile number has to be verified by OTP before the app goes on. */
@RunWith(AppTestRunner.class)
public class VerifyMobileTest {

    /**
     * Annotated for both before and after, so every test starts from a fresh AppDriver process and
     * leaves one behind.
     */
    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /** EditMobileNumber (opened from the profile or the verify screen) saves a new number. */
    private static EditMobileNumber changeNumber(EditMobileNumber edit, String mobile) {
        // Types, saves, then waits for the screen to finish; the activity is returned so a caller
        // can read the result code it set, which hands the result back to the verify screen.
        AppDriver.type(edit, R.id.etMobileNumber, mobile);
        AppDriver.clickText(edit, "Save");
        AppDriver.waitUntil("number saved", edit::isFinishing);
        return edit;
    }

    @Test
    public void changedNumberIsVerifiedByOtpAndAWrongOtpIsRefused() {
        AppDriver.signIn();
        // This first change after sign-in is what makes the splash screen send the user to
        // verification next.
        changeNumber(Robolectric.buildActivity(EditMobileNumber.class).setup().get(), AppDriver.freshMobile());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VerifyMobileActivity verify = AppDriver.next(splash, VerifyMobileActivity.class);
        Toolbar bar = verify.findViewById(R.id.toolbar);
        // The title text must not be drawn in the toolbar's background colour; the cast assumes
        // the background is a plain colour.
        assertNotEquals(((ColorDrawable) bar.getBackground()).getColor(), AppDriver.shownText(bar, "Verify Mobile Number").getCurrentTextColor());
        // The number shown is wrong after all: edit it from the verify screen.
        AppDriver.clickText(verify, "Edit");
        Intent editIntent = AppDriver.nextIntent(verify, EditMobileNumber.class);
        String mobile = AppDriver.freshMobile();
        // Robolectric only records started activities, so the edit screen is built from the
        // captured intent. Its result is then delivered to the verify screen by hand, and the
        // looper is idled so the verify screen's result handling runs before the OTP is read.
        EditMobileNumber edit = changeNumber(Robolectric.buildActivity(EditMobileNumber.class, editIntent).setup().get(), mobile);
        Shadows.shadowOf(verify).receiveResult(editIntent, Shadows.shadowOf(edit).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // The OTP is read for the second number, the one now being verified.
        String otp = StubServer.readOtp(mobile);

        // Always a wrong code: if the real OTP is 123456 the test types 654321, otherwise 123456.
        AppDriver.type(verify, R.id.etOtp, otp.equals("123456") ? "654321" : "123456");
        AppDriver.clickText(verify, "Verify");
        AppDriver.waitUntil("wrong OTP refused", () -> "The OTP is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        // A refused OTP must leave the verified flag at 0.
        assertEquals(0, QuavodorApplication.getInstance().getNewProfileData().getIsMobileVerified());

        AppDriver.type(verify, R.id.etOtp, otp);
        AppDriver.clickText(verify, "Verify");
        AppDriver.nextIntent(verify, DashboardActivity.class);
        assertEquals(1, QuavodorApplication.getInstance().getNewProfileData().getIsMobileVerified());
        // The stored number equals the one typed on the second edit, not the first.
        assertEquals(mobile, QuavodorApplication.getInstance().getNewProfileData().getMobile10());
    }

    @Test
    public void aNumberChangedAloneKeepsTheCountryCodeChosenBefore() {
        AppDriver.signIn();
        EditMobileNumber first = Robolectric.buildActivity(EditMobileNumber.class).setup().get();
        // Nepal is picked only on the first edit; the second edit below leaves the country picker
        // alone.
        ProfileDriver.pickCountry(first, R.id.tvIsd, "Nepal");
        changeNumber(first, AppDriver.freshMobile());

        changeNumber(Robolectric.buildActivity(EditMobileNumber.class).setup().get(), AppDriver.freshMobile());
        // +977 is Nepal's calling code, read back from the server profile rather than from the
        // screen.
        assertEquals("+977", ProfileDriver.fromServer().getIsdCode());
    }
}
