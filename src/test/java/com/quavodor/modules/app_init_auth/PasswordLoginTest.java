/*
 * Covers password login and the forgot-password flow for a user who was signed in, given a
 * password on the server and then removed locally. The shared helper leaves that user at the login
 * screen and hands the profile back through a one-element array, which both tests read for the
 * mobile, email and id. Server refusals are seen only as toasts, so the tests poll the latest
 * toast text.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.StubServer;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.ForgotPasswordActivity;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in with a password, and ask for a reset link when it is forgotten. */
@RunWith(AppTestRunner.class)
public class PasswordLoginTest {

    /**
     * Set on the server for the user and later typed at login, so both uses must share this value.
     */
    private static final String PASSWORD = "secret12";

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /**
     * A user with a password (set as InitProfileActivity sets it), logged out again by the app's
     * own local logout, at the password login screen (five taps on the first screen's background).
     */
    private static LoginActivity loggedOutAtLogin(NewProfileData[] user) {
        AppDriver.signIn();
        user[0] = QuavodorApplication.getInstance().getNewProfileData();
        long userId = user[0].getUserId();
        // The password has to reach the server before the local logout, because the later login is
        // checked there.
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).updatePassword("UPDATE_PASSWORD_TAG", userId, "none yet", PASSWORD));
        // Only local data is cleared; the account and its password stay on the server for the
        // login below.
        QuavodorApplication.getInstance().deleteUser();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AuthenticationActivity auth = AppDriver.next(splash, AuthenticationActivity.class);
        for (int i = 0; i < 5; i++) {
            AppDriver.click(auth, R.id.activity_app_intro);
        }
        return AppDriver.next(auth, LoginActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneSignsIn() {
        NewProfileData[] user = new NewProfileData[1];
        LoginActivity login = loggedOutAtLogin(user);
        // The login id typed is the profile's getMobile10 value.
        AppDriver.type(login, R.id.etLoginId, user[0].getMobile10());
        AppDriver.type(login, R.id.etPassword, "wrong-password");
        AppDriver.clickText(login, "Login");
        // The refusal text comes from the server and is shown as a toast only after the request
        // returns, hence the polling.
        AppDriver.waitUntil("the server's refusal", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new AuthManager().isUserLoggedIn());

        AppDriver.type(login, R.id.etPassword, PASSWORD);
        AppDriver.clickText(login, "Login");
        // A correct password moves on to the post-auth sync with the same user id as before the
        // local logout.
        AppDriver.nextIntent(login, PostAuthActivity.class);
        assertEquals(user[0].getUserId(), QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Test
    public void forgotPasswordMailsAResetLinkToARegisteredEmailOnly() {
        NewProfileData[] user = new NewProfileData[1];
        LoginActivity login = loggedOutAtLogin(user);
        // An address built from the mobile that no account uses, so the server must refuse the
        // reset.
        AppDriver.type(login, R.id.etLoginId, "nobody" + user[0].getMobile10() + "@mail.example");
        AppDriver.clickText(login, "Forgot password?");
        ForgotPasswordActivity forgot = AppDriver.next(login, ForgotPasswordActivity.class);
        AppDriver.clickText(forgot, "Send reset link");
        AppDriver.waitUntil("the server's refusal", () -> "No account is registered with this email".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request keeps the screen open for another try.
        assertFalse(forgot.isFinishing());

        // An empty field is caught by the screen's own validation, which sets the layout error
        // without waiting on any request.
        AppDriver.type(forgot, R.id.etEmail, "");
        AppDriver.clickText(forgot, "Send reset link");
        assertEquals("Please enter Email Id", String.valueOf(((TextInputLayout) forgot.findViewById(R.id.tilEmail)).getError()));

        AppDriver.type(forgot, R.id.etEmail, user[0].getEmail());
        AppDriver.clickText(forgot, "Send reset link");
        AppDriver.waitUntil("screen closed", forgot::isFinishing);
        // Success closes the screen and confirms by a toast naming the address, and the stub
        // server's stored mail must hold a reset-token link.
        assertEquals("An email has been sent to " + user[0].getEmail() + " to reset your password", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.readMail(user[0].getEmail()).contains("_reset_password?token="));
    }
}
