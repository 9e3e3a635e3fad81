package com.quavodor.modules.user_profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;

import com.soundcloud.android.crop.CropImageActivity;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Steps the profile tests share. */
public final class ProfileDriver {

    private ProfileDriver() {
    }

    /** The signed-in user's profile as the server now answers it (E8, as a fresh start reads it). */
    public static NewProfileData fromServer() {
        long userId = QuavodorApplication.getInstance().getLoggedInUserId();
        return (NewProfileData) AppDriver.call(listener -> new AuthManager(new AuthParser(), listener)
                .getUserProfileData("USER_PROFILE_TAG", userId));
    }

    /** The signed-in user's profile page, opened from the dashboard drawer's header. */
    static NavigationProfileActivity profilePage() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AppDriver.signIn()).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        return AppDriver.next(dashboard, NavigationProfileActivity.class);
    }

    /** Taps the row showing `name` in the field's drop-down list once the list has come. */
    static void pick(AutoCompleteTextView field, String name) {
        AppDriver.waitUntil("\"" + name + "\" listed", () -> row(field, name) != null);
        row(field, name).findViewById(R.id.tvTitle).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(AutoCompleteTextView field, String name) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i).toString())) {
                return adapter.getView(i, null, (ViewGroup) field.getParent());
            }
        }
        return null;
    }

    /** Chooses the option (0 camera, 1 gallery) of the button's dialog; the request of the action that follows. */
    private static Intent choose(Activity page, int button, int option, String action) {
        // The device's shared storage has its app data folder, where the pictures are saved.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        AppDriver.click(page, button);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Intent request;
        while ((request = Shadows.shadowOf(page).getNextStartedActivity()) != null && !action.equals(request.getAction())) {
        }
        return request;
    }

    /** Picks a photo from the gallery through the options dialog and crops it. */
    /** Taps the dial code, picks the country by name in PickCountryActivity and hands its result back. */
    public static void pickCountry(Activity form, int dialCode, String country) {
        AppDriver.click(form, dialCode);
        Intent pick = AppDriver.nextIntent(form, PickCountryActivity.class);
        PickCountryActivity countries = Robolectric.buildActivity(PickCountryActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.countriesListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (country.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        AppDriver.returnResult(form, pick, countries);
    }

    public static void chooseCroppedPhoto(Activity page, int button) throws Exception {
        Intent pick = choose(page, button, 1, Intent.ACTION_GET_CONTENT);
        File photo = new File(page.getCacheDir(), "gallery_" + button + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(page);
    }

    /** Takes a photo with the camera app, which writes it where the app asks. */
    static void takePhoto(Activity page, int button) throws Exception {
        Intent capture = choose(page, button, 0, MediaStore.ACTION_IMAGE_CAPTURE);
        try (OutputStream out = page.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void crop(Activity page) {
        Intent cropRequest = AppDriver.nextIntent(page, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // Done takes effect once the crop box is drawn (the library prepares it in the background).
        AppDriver.waitUntil("cropped", () -> {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        AppDriver.returnResult(page, cropRequest, crop);
    }

    public static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
