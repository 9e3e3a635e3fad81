package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.UserProfileActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Job 47: on the user's own page a gallery photo, cropped by android-crop, becomes the profile
 * picture and another the cover; both are uploaded and kept on the profile.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProfilePhotoTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /** Chooses the option (0 camera, 1 gallery) of the button's dialog; the request of the action that follows. */
    private static Intent choose(UserProfileActivity page, int button, int option, String action) {
        AppDriver.click(page, button);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Intent request;
        while ((request = Shadows.shadowOf(page).getNextStartedActivity()) != null && !action.equals(request.getAction())) {
        }
        return request;
    }

    /** Picks a photo from the gallery through the options dialog and crops it. */
    private static void chooseCroppedPhoto(UserProfileActivity page, int button) throws Exception {
        Intent pick = choose(page, button, 1, Intent.ACTION_GET_CONTENT);
        File photo = new File(page.getCacheDir(), "gallery_" + button + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(page);
    }

    /** Takes a photo with the camera app, which writes it where the app asks. */
    private static void takePhoto(UserProfileActivity page, int button) throws Exception {
        Intent capture = choose(page, button, 0, MediaStore.ACTION_IMAGE_CAPTURE);
        try (OutputStream out = page.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static void crop(UserProfileActivity page) {
        Intent cropRequest = AppDriver.nextIntent(page, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // Done takes effect once the crop box is drawn (the library prepares it in the background).
        AppDriver.waitUntil("cropped", () -> {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        AppDriver.returnResult(page, cropRequest, crop);
    }

    private static UserProfileActivity ownPage() {
        // The device's shared storage has its app data folder, where the pictures are saved.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AppDriver.signIn()).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        NavigationProfileActivity profile = AppDriver.next(dashboard, NavigationProfileActivity.class);
        AppDriver.click(profile, R.id.llProfileHeader);
        return AppDriver.next(profile, UserProfileActivity.class);
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void croppedPhotoAndCoverAreUploadedAndKept() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity page = ownPage();

        chooseCroppedPhoto(page, R.id.ivChangePic);
        AppDriver.waitUntil("picture stored", () -> String.valueOf(ProfileDriver.fromServer().getUserImageUrlOriginal()).startsWith("https://"));
        chooseCroppedPhoto(page, R.id.ivChangeCover);
        AppDriver.waitUntil("cover stored", () -> String.valueOf(ProfileDriver.fromServer().getCoverPicture()).startsWith("https://"));

        NewProfileData stored = ProfileDriver.fromServer();
        String picture = stored.getUserImageUrlOriginal();
        String cover = stored.getCoverPicture();
        assertTrue(picture, picture.startsWith("https://upload.file-service.example/file/"));
        assertNotEquals(picture, cover);
        // Both are the JPEGs the app wrote.
        assertEquals((byte) 0xFF, served(picture)[0]);
        assertEquals((byte) 0xD8, served(cover)[1]);
    }

    /** The camera's photo: cropped as the picture, kept whole as the cover; both uploaded and shown. */
    @Test
    public void cameraPhotosBecomePictureAndCover() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity page = ownPage();

        takePhoto(page, R.id.ivChangePic);
        crop(page);
        AppDriver.waitUntil("picture stored", () -> String.valueOf(ProfileDriver.fromServer().getUserImageUrlOriginal()).startsWith("https://"));
        takePhoto(page, R.id.ivChangeCover);
        AppDriver.waitUntil("cover stored", () -> String.valueOf(ProfileDriver.fromServer().getCoverPicture()).startsWith("https://"));

        NewProfileData stored = ProfileDriver.fromServer();
        assertEquals((byte) 0xD8, served(stored.getUserImageUrlOriginal())[1]);
        assertEquals((byte) 0xD8, served(stored.getCoverPicture())[1]);
        AppDriver.waitUntil("cover shown", () -> ((ImageView) page.findViewById(R.id.ivCover)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) page.findViewById(R.id.user_civ)).getDrawable() instanceof BitmapDrawable);
    }
}
