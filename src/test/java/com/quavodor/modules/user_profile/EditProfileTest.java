/*
 * Edits the signed-in user's profile through its screens, then reads it back from the server. Each
 * edit opens ProfileEditActivity from a profile row and waits for that screen to finish as the
 * sign its save is done. The first test edits every kind of row and checks the server's copy at
 * the end. The second checks that a lone address change keeps the stored state and city. The third
 * sets a password directly, then expects a wrong current password to be refused. Every test starts
 * and ends with a fresh app process.
 */
package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileEditActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AskForParentDetailActivity;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The profile's rows edit name, grade, password, address, birth date and parents; the server keeps them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class EditProfileTest {

    /**
     * Used as both the new password and its confirmation, and later as the current password.
     */
    private static final String PASSWORD = "Secret-42";

    /**
     * Running before and after every test gives each one a new process and leaves no signed-in
     * state behind.
     */
    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /**
     * Taps a profile row and returns the edit screen that tap starts.
     */
    private static ProfileEditActivity edit(ProfileActivity profile, int row) {
        AppDriver.click(profile, row);
        return AppDriver.next(profile, ProfileEditActivity.class);
    }

    /**
     * Fills the old, new and confirm fields, then saves; whether the change is taken is left to
     * the caller.
     */
    private static void setPassword(ProfileEditActivity screen, String oldPassword) {
        AppDriver.type(screen, R.id.edtvOldPassword, oldPassword);
        AppDriver.type(screen, R.id.edtvNewPassword, PASSWORD);
        AppDriver.type(screen, R.id.edtvConfirmPassword, PASSWORD);
        AppDriver.click(screen, R.id.btn_save);
    }

    @Test
    public void profileRowChangesAreKeptByTheServer() {
        // The dashboard is opened with the intent signIn returns, so the drawer shows the new
        // user.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AppDriver.signIn()).setup().get();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.tvEditProfile).performClick();
        ProfileActivity profile = AppDriver.next(dashboard, ProfileActivity.class);

        ProfileEditActivity name = edit(profile, R.id.llFirstName);
        AppDriver.type(name, R.id.tvFirstName, "Meera");
        AppDriver.click(name, R.id.btn_save);
        // The edit screen closing is how the test knows the save went through.
        AppDriver.waitUntil("name saved", name::isFinishing);

        ProfileEditActivity grade = edit(profile, R.id.llClass);
        AppDriver.clickText(grade, "Internship");
        AppDriver.click(grade, R.id.btn_save);
        // A new grade means new courses: the app reloads the profile and its content from the start.
        AppDriver.nextIntent(grade, PostAuthActivity.class);

        // An account made by OTP has no password yet, so any current password is taken.
        ProfileEditActivity password = edit(profile, R.id.rlChangePassword);
        setPassword(password, "none yet");
        AppDriver.waitUntil("password set", password::isFinishing);

        ProfileEditActivity address = edit(profile, R.id.llAddress);
        // Country, then state, then city: each list is picked only once it has loaded.
        ProfileDriver.pick(address.findViewById(R.id.s_profileupdate_country), "India");
        ProfileDriver.pick(address.findViewById(R.id.s_profileupdate_state), "Karnataka");
        ProfileDriver.pick(address.findViewById(R.id.s_profileupdate_city), "Bengaluru");
        AppDriver.type(address, R.id.address_username_edit_textView, "22 MG Road");
        // Save is sent as a raw touch-up event at (0, 0) rather than a click.
        address.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.waitUntil("address saved", address::isFinishing);

        // What the birth-date picker hands back for 7 March 2001.
        profile.updateDOBDisplay(2001, 3, 7);
        // The birth-date row shows the date as day, short month, year.
        AppDriver.waitUntil("birth date saved", () -> AppDriver.withText(profile.findViewById(R.id.llDob), "07-Mar-2001") != null);

        AppDriver.click(profile, R.id.rlSubscrition);
        AskForParentDetailActivity parents = AppDriver.next(profile, AskForParentDetailActivity.class);
        AppDriver.type(parents, R.id.etFatherName, "Ravi Rao");
        AppDriver.type(parents, R.id.etFatherMobile, "9812345678");
        AppDriver.click(parents, R.id.btnSaveParentDetail);
        AppDriver.waitUntil("parent details saved", parents::isFinishing);
        // The toast is read only after the screen finished, so it is the save's own message.
        assertEquals("Parent details updated", ShadowToast.getTextOfLatestToast());

        // The mobile number change starts here; VerifyMobileTest follows EditMobileNumber on.
        AppDriver.click(profile, R.id.llMobileNumber);
        // Only the hand-off to EditMobileNumber is checked; its screen is not built here.
        AppDriver.nextIntent(AppDriver.next(profile, ProfileEditActivity.class), EditMobileNumber.class);

        // Read back from the server, not from the screens, so each value shows what was stored.
        NewProfileData stored = ProfileDriver.fromServer();
        assertEquals("Meera", stored.getFirstName());
        assertEquals(22, stored.getGradeId());
        assertEquals("Bengaluru", stored.getCityName());
        assertEquals("Karnataka", stored.getStateName());
        assertEquals("22 MG Road", stored.getAddress());
        // The stored birth date is in milliseconds; it is formatted in the default time zone to
        // compare by day.
        assertEquals("2001-03-07", new SimpleDateFormat("yyyy-MM-dd").format(new Date(stored.getDateOfBirth())));
        // Only the new password is the current one now.
        long userId = stored.getUserId();
        // PASSWORD is given as the current password, so the server takes this change only if the
        // earlier save made it current.
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).updatePassword("UPDATE_PASSWORD_TAG", userId, PASSWORD, PASSWORD));
    }

    /**
     * Same touch-up save as the first test, then waits for the screen to close.
     */
    private static void saveAddress(ProfileEditActivity screen, String address) {
        AppDriver.type(screen, R.id.address_username_edit_textView, address);
        screen.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.waitUntil("address saved", screen::isFinishing);
    }

    @Test
    public void anAddressChangedAloneKeepsItsPlaceAndShowsOnTheProfilePage() {
        AppDriver.signIn();
        // Built directly, without the dashboard, once signIn has set up the user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ProfileEditActivity first = edit(profile, R.id.llAddress);
        ProfileDriver.pick(first.findViewById(R.id.s_profileupdate_country), "India");
        ProfileDriver.pick(first.findViewById(R.id.s_profileupdate_state), "Karnataka");
        ProfileDriver.pick(first.findViewById(R.id.s_profileupdate_city), "Bengaluru");
        saveAddress(first, "22 MG Road");

        // The city field offers the stored state's cities, not all of India's.
        ProfileEditActivity again = edit(profile, R.id.llAddress);
        AutoCompleteTextView city = again.findViewById(R.id.s_profileupdate_city);
        // A touch-down on the city field starts its drop-down list loading.
        city.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppDriver.waitUntil("cities listed", () -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        ListAdapter cities = city.getAdapter();
        // Exactly one city, the one stored for the stored state.
        assertEquals(1, cities.getCount());
        assertEquals("Bengaluru", cities.getItem(0).toString());
        saveAddress(again, "7 Brigade Road");

        // A new profile page reads what was stored. Country and state still show although only the
        // address was typed the second time.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("7 Brigade Road", ((TextView) page.findViewById(R.id.tvAddAddress)).getText().toString());
        assertEquals("India", ((TextView) page.findViewById(R.id.tvCountryName)).getText().toString());
        assertEquals("Karnataka", ((TextView) page.findViewById(R.id.tvStateName)).getText().toString());
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedWithTheServersMessage() {
        AppDriver.signIn();
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        // Moves the password off its initial state first, so a current password is now checked.
        AppDriver.call(listener -> new AuthManager(new AuthParser(), listener).updatePassword("UPDATE_PASSWORD_TAG", userId, "none yet", PASSWORD));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        ProfileEditActivity password = edit(profile, R.id.rlChangePassword);
        // A current password that differs from PASSWORD by its prefix.
        setPassword(password, "not-" + PASSWORD);
        AppDriver.waitUntil("the server's refusal", () -> "Your current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change keeps the edit screen open.
        assertFalse(password.isFinishing());
    }
}
