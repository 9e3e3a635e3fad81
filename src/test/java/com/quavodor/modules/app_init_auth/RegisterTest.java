/*
 * Exercises the full sign-up form reached from the sign-in screen. It covers refusal of an empty
 * form, a signup with a cropped photo that is uploaded and synced, a country choice that marks the
 * user international, and an email already taken that offers login instead. openForm walks from a
 * fresh splash to the form, and fill types the four fields with a fixed password and submits. Each
 * test begins and ends in a new process, so no signed-in state carries from one test to the next.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.RegisterActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.user_profile.ProfileDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Register with the full form (Sign Up link of the sign-in screen). */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /**
     * Every test reaches the form the same way, from a new splash through the sign-up link.
     */
    private static RegisterActivity openForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AuthenticationActivity auth = AppDriver.next(splash, AuthenticationActivity.class);
        AppDriver.click(auth, R.id.tvSignUp);
        return AppDriver.next(auth, RegisterActivity.class);
    }

    /**
     * Submits right after typing, so callers check the outcome on the next screen or dialog.
     */
    private static void fill(RegisterActivity register, String name, String email, String mobile) {
        AppDriver.type(register, R.id.etName, name);
        AppDriver.type(register, R.id.etEmail, email);
        AppDriver.type(register, R.id.etMobileNo, mobile);
        AppDriver.type(register, R.id.etPassword, "secret12");
        AppDriver.clickText(register, "Sign up");
    }

    @Test
    public void newUserRegistersAndMovesOnToTheSync() throws Exception {
        RegisterActivity register = openForm();
        // Submitting the untouched form must be refused with the name error.
        AppDriver.clickText(register, "Sign up");
        TextInputLayout tiName = register.findViewById(R.id.tiName);
        assertEquals("Please enter Name", String.valueOf(tiName.getError()));

        // The storage permission is granted up front so the photo choice below can go ahead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileDriver.chooseCroppedPhoto(register, R.id.ivProfilePic);
        String mobile = AppDriver.freshMobile();
        fill(register, "Ravi Kumar", "ravi" + mobile + "@mail.example", mobile);
        Intent sync = AppDriver.nextIntent(register, PostAuthActivity.class);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // A login type of 1 marks a signup made through this form.
        assertEquals("signed up", 1, profile.getLoginType());
        assertFalse("the server placed this machine in India", profile.isInternationalUser());

        // After the sync, a number typed into the form still has to be verified.
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class, sync).setup().get();
        AppDriver.nextIntent(postAuth, VerifyMobileActivity.class);
        // The synced first name is the first word of the typed full name.
        assertEquals("Ravi", QuavodorApplication.getInstance().getNewProfileData().getFirstName());
        // The picture chosen on the form was uploaded and is the synced profile's.
        String picture = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
        // The stored address must lie under the stub file service's upload path.
        assertTrue(picture, picture.startsWith("https://upload.file-service.example/file/"));
        assertEquals((byte) 0xD8, ProfileDriver.served(picture)[1]);
    }

    @Test
    public void aCountryPickedOnTheFormMakesAnInternationalUser() {
        RegisterActivity register = openForm();
        // Here the country picked on the form, not where the request came from, decides the
        // international flag.
        ProfileDriver.pickCountry(register, R.id.tv_country_code, "Nepal");
        String mobile = AppDriver.freshMobile();
        fill(register, "Maya Gurung", "maya" + mobile + "@mail.example", mobile);
        AppDriver.nextIntent(register, PostAuthActivity.class);
        assertTrue("the user picked Nepal", QuavodorApplication.getInstance().getNewProfileData().isInternationalUser());
    }

    @Test
    public void anEmailAlreadyRegisteredOffersToLogIn() {
        // A signed-in user supplies an email the server already knows. Deleting the user locally
        // keeps the account on the server while the app starts signed out.
        AppDriver.signIn();
        String email = QuavodorApplication.getInstance().getNewProfileData().getEmail();
        QuavodorApplication.getInstance().deleteUser();

        RegisterActivity register = openForm();
        fill(register, "Asha Rao", email, AppDriver.freshMobile());
        // The options dialog is shown only after the server answers, so the test waits for the
        // fragment tagged dialog.
        AppDriver.waitUntil("options dialog", () -> register.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment options = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("dialog");
        // Choosing login goes back through the sign-in screen to the password login, with the
        // email carried over as the login id and nobody signed in.
        options.getDialog().findViewById(R.id.tvLogin).performClick();
        AuthenticationActivity auth = AppDriver.next(register, AuthenticationActivity.class);
        LoginActivity login = AppDriver.next(auth, LoginActivity.class);
        assertEquals(email, ((TextView) login.findViewById(R.id.etLoginId)).getText().toString());
        assertFalse(new AuthManager().isUserLoggedIn());
    }
}
