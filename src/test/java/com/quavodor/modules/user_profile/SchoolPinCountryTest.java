/*
 * Checks that pin code, school and country chosen from the profile page are saved by the server. A
 * private helper builds a new user whose pin code resolves to Mumbai, after first seeing an
 * unknown pin code refused. Another helper follows the school row through the location screen to
 * the school search. The tests then pick a nearby school, change the country, or add an unlisted
 * school and find it again as a second user. Each step waits on an activity finishing or on text
 * appearing before the next one starts, and the final asserts read the profile back from the
 * server.
 */
package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddYourSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.CountryDialogActivity;
import com.quavodor.modules.user_profile.user.controller.activities.PinCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * From the profile page the user sets a pin code, picks a school near it (or names one
 * that is not listed) and changes the country; the server keeps each.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SchoolPinCountryTest {

    /**
     * Runs before and after each test, so each test starts from a new AppDriver.newProcess and
     * leaves none of its state behind.
     */
    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /** The profile page (drawer header) of a new user whose pin code is in Mumbai. */
    private static NavigationProfileActivity profilePageWithMumbaiPinCode() {
        NavigationProfileActivity page = ProfileDriver.profilePage();

        AppDriver.click(page, R.id.llPinCode);
        PinCodeActivity pin = AppDriver.next(page, PinCodeActivity.class);
        // The first pin code is expected to be rejected, with the error shown on the
        // TextInputLayout rather than the activity closing.
        AppDriver.type(pin, R.id.etPinCode, "110001");
        AppDriver.clickText(pin, "Save");
        TextInputLayout field = pin.findViewById(R.id.tilPinCode);
        // String.valueOf maps a null error to "null", so the wait keeps polling until the message
        // appears.
        AppDriver.waitUntil("unknown pin code refused", () -> "Invalid area pin code".equals(String.valueOf(field.getError())));
        AppDriver.type(pin, R.id.etPinCode, "400050");
        AppDriver.clickText(pin, "Save");
        // The pin screen finishing is the sign that the second code, 400050, was accepted.
        AppDriver.waitUntil("pin code saved", pin::isFinishing);
        return page;
    }

    /** The school search, opened from the profile page through the school's location screen. */
    private static AddSchoolActivity schoolSearch(NavigationProfileActivity page) {
        // The location screen fills the city from the saved pin code; the school field is tapped
        // only once it shows Mumbai.
        AppDriver.click(page, R.id.llSchool);
        AddYourSchoolActivity where = AppDriver.next(page, AddYourSchoolActivity.class);
        AppDriver.waitUntil("location from the pin code", () -> "Mumbai".equals(((TextView) where.findViewById(R.id.s_profileupdate_city)).getText().toString()));
        AppDriver.click(where, R.id.school_edit_text_id);
        return AppDriver.next(where, AddSchoolActivity.class);
    }

    @Test
    public void pinCodeNearbySchoolAndCountryAreKeptByTheServer() {
        NavigationProfileActivity page = profilePageWithMumbaiPinCode();
        AddSchoolActivity search = schoolSearch(page);
        ListView schools = search.findViewById(R.id.lvSchools);
        // Nearest first: Western Medical College lies 0.7 km from the pin code's centre.
        AppDriver.waitUntil("schools near the pin code", () -> schools.getAdapter() != null && schools.getAdapter().getCount() == 2);
        // A tap without a network is not sent; the same tap once back online is.
        ConnectivityManager connectivity = (ConnectivityManager) search.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself as offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.clickText(search, "Harbour Medical Academy");
        // The search screen still being open shows the offline tap did nothing.
        assertFalse(search.isFinishing());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        AppDriver.clickText(search, "Harbour Medical Academy");
        AppDriver.waitUntil("school saved", search::isFinishing);

        AppDriver.click(page, R.id.llCountryName);
        // The dialog is started for a result, so the test takes the intent, builds the activity
        // from it and hands its result back by hand.
        Intent request = AppDriver.nextIntent(page, CountryDialogActivity.class);
        CountryDialogActivity countries = Robolectric.buildActivity(CountryDialogActivity.class, request).setup().get();
        ListView list = countries.findViewById(R.id.dialog_askandanswer_listview);
        AppDriver.waitUntil("countries listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Sorted by name: India, Nepal.
        list.performItemClick(null, 1, 0);
        // Without this the page never receives the chosen country.
        AppDriver.returnResult(page, request, countries);
        AppDriver.waitUntil("country shown", () -> AppDriver.withText(page.getWindow().getDecorView(), "Nepal") != null);

        NewProfileData stored = ProfileDriver.fromServer();
        assertEquals("400050", stored.getPinCode());
        assertEquals("Harbour Medical Academy", stored.getSchoolName());
        assertEquals("Nepal", stored.getCountryName());
    }

    @Test
    public void aSchoolNotListedIsAddedByHandAndFoundByOthers() {
        NavigationProfileActivity page = profilePageWithMumbaiPinCode();
        AddSchoolActivity search = schoolSearch(page);
        // The nanoTime suffix keeps the name unmatched by any school added in an earlier run.
        String name = "Eastern Dental College " + System.nanoTime();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(name, true);
        // setQuery is called with submit true, and the empty-result message quotes the exact
        // query.
        AppDriver.waitUntil("nothing found", () -> AppDriver.withText(search.getWindow().getDecorView(), "No school found for \"" + name + "\"") != null);
        AppDriver.click(search, R.id.tvAddSchoolManually);
        AddYourSchoolActivity form = AppDriver.next(search, AddYourSchoolActivity.class);
        AppDriver.type(form, R.id.school_address_edt, "3 Harbour Road");
        // The save button is driven by a raw ACTION_UP touch event rather than a click.
        form.findViewById(R.id.btn_save_school).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.waitUntil("school saved", form::isFinishing);
        assertEquals(name, ProfileDriver.fromServer().getSchoolName());

        // A second user finds it by name.
        AppDriver.newProcess();
        AddSchoolActivity other = schoolSearch(profilePageWithMumbaiPinCode());
        ((SearchView) other.findViewById(R.id.searchView)).setQuery(name, true);
        AppDriver.waitUntil("the added school found", () -> AppDriver.withText(other.getWindow().getDecorView(), name) != null);
        // The no-result view staying hidden confirms the match came from the search itself.
        assertFalse(AppDriver.shown(other, R.id.tvNoSchoolFound));
    }
}
