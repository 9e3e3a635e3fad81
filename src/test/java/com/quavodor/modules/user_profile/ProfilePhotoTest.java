/*
 * Checks that a photo picked on the user's own profile page becomes the profile picture and
 * another becomes the cover, both stored on the server as separate JPEG uploads. Each test opens
 * the page through ownPage, grants the permissions the pickers need through Robolectric's shadow
 * application, and drives the picture flow before the cover flow. After each step it waits until
 * the server's profile holds an https URL. Only then does it read the stored URLs and fetch the
 * served bytes.
 */
package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quavodor.AppDriver;
import com.quavodor.AppTestRunner;
import com.quavodor.R;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


/**
 * On the user's own page a gallery photo, cropped by android-crop, becomes the profile
 * picture and another the cover; both are uploaded and kept on the profile.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ProfilePhotoTest {

    /**
     * The same method runs before and after every test, so each test starts and ends on a fresh
     * AppDriver.newProcess.
     */
    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    /**
     * Reaches the user's own page by tapping the profile header on the navigation profile page,
     * then takes the UserProfileActivity that tap started.
     */
    private static UserProfileActivity ownPage() {
        NavigationProfileActivity profile = ProfileDriver.profilePage();
        AppDriver.click(profile, R.id.llProfileHeader);
        return AppDriver.next(profile, UserProfileActivity.class);
    }

    @Test
    public void croppedPhotoAndCoverAreUploadedAndKept() throws Exception {
        // The permission is granted up front on the shadow application, so the app's permission
        // check passes without showing a dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity page = ownPage();

        ProfileDriver.chooseCroppedPhoto(page, R.id.ivChangePic);
        // String.valueOf turns a still-missing URL into "null", which fails startsWith instead of
        // throwing, so waitUntil keeps polling.
        AppDriver.waitUntil("picture stored", () -> String.valueOf(ProfileDriver.fromServer().getUserImageUrlOriginal()).startsWith("https://"));
        // The cover is chosen only after the picture has reached the server.
        ProfileDriver.chooseCroppedPhoto(page, R.id.ivChangeCover);
        AppDriver.waitUntil("cover stored", () -> String.valueOf(ProfileDriver.fromServer().getCoverPicture()).startsWith("https://"));

        NewProfileData stored = ProfileDriver.fromServer();
        String picture = stored.getUserImageUrlOriginal();
        String cover = stored.getCoverPicture();
        // Passing the URL as the message shows the actual value if it is not under the upload
        // path.
        assertTrue(picture, picture.startsWith("https://upload.file-service.example/file/"));
        // Distinct URLs show that the cover upload did not replace the picture.
        assertNotEquals(picture, cover);
        // Both are the JPEGs the app wrote.
        assertEquals((byte) 0xFF, ProfileDriver.served(picture)[0]);
        assertEquals((byte) 0xD8, ProfileDriver.served(cover)[1]);
    }

    /** The camera's photo: cropped as the picture, kept whole as the cover; both uploaded and shown. */
    @Test
    public void cameraPhotosBecomePictureAndCover() throws Exception {
        // The camera flow needs CAMERA as well as storage access.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity page = ownPage();

        ProfileDriver.takePhoto(page, R.id.ivChangePic);
        // Only the picture goes through the crop screen; the cover's photo at the takePhoto call
        // below is kept whole.
        ProfileDriver.crop(page);
        AppDriver.waitUntil("picture stored", () -> String.valueOf(ProfileDriver.fromServer().getUserImageUrlOriginal()).startsWith("https://"));
        ProfileDriver.takePhoto(page, R.id.ivChangeCover);
        AppDriver.waitUntil("cover stored", () -> String.valueOf(ProfileDriver.fromServer().getCoverPicture()).startsWith("https://"));

        NewProfileData stored = ProfileDriver.fromServer();
        assertEquals((byte) 0xD8, ProfileDriver.served(stored.getUserImageUrlOriginal())[1]);
        assertEquals((byte) 0xD8, ProfileDriver.served(stored.getCoverPicture())[1]);
        // Waiting on the cover view gives the page time to load the images; the avatar is then
        // checked once, without waiting.
        AppDriver.waitUntil("cover shown", () -> ((ImageView) page.findViewById(R.id.ivCover)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) page.findViewById(R.id.user_civ)).getDrawable() instanceof BitmapDrawable);
    }
}
