/*
 * Lets a BaseActivity get a picture from the camera or the gallery. It first obtains the needed
 * runtime permissions, can crop the picture to a square with the Crop library, and returns a
 * scaled bitmap plus the path of a saved JPEG through CropHelperCallback. Callers set the callback
 * and the profile picture width, then call showProfilePicOptions. The host activity must forward
 * its onActivityResult here, because camera, gallery and crop results all return through that
 * activity. Saving runs on a background thread that reports to a Handler, which either opens the
 * cropper or delivers the result. Fields carry state between these steps, so one flow should run
 * at a time.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import androidx.core.content.FileProvider;

import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.UserPermission;
import com.quavodor.application.utilities.AppUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class ImageCropHelper implements BaseActivity.PermissionListener {
    BaseActivity baseActivity;

    /**
     * CAMERA and GALLERY serve both as the dialog's option indexes and as permission request tags.
     * The tags are used crosswise, as described at changePicFrom.
     */
    private final int CAMERA = 0;
    private final int GALLERY = 1;
    /**
     * Camera photos are decoded at twice this width. It stays 0 until setProfilePicWidth is
     * called, which would make both the target width and the target height 0.
     */
    private int profilePicWidth;
    /**
     * When true, camera photos skip cropping, and the options dialog is titled for a cover
     * picture.
     */
    private boolean notToCrop;
    private CropHelperCallback cropHelperCallback;
    private String imagePath;
    /**
     * The bitmap that the Handler scales to 300x300 for the callback when no crop follows. It is
     * set just before each non-crop write.
     */
    private Bitmap selectedBitmap;

    public static final int PICK_IMAGE_FROM_CAMERA_REQUEST_ID = 10;

    /**
     * Marks that the pending storage request came from the gallery option. A CAMERA-tagged grant
     * then opens the gallery picker instead of the camera.
     */
    private boolean isPermissionToAccessGallery = false;


    public void setNotToCrop(boolean notToCrop) {
        this.notToCrop = notToCrop;
    }


    public ImageCropHelper(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    /**
     * Returns this so the setters can be chained.
     */
    public ImageCropHelper setCropHelperCallback(CropHelperCallback cropHelperCallback) {
        this.cropHelperCallback = cropHelperCallback;
        return this;
    }

    public ImageCropHelper setProfilePicWidth(int profilePicWidth) {
        this.profilePicWidth = profilePicWidth;
        return this;
    }

    // Handle when image captured from camera or selected from gallery
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Gallery result: the chosen image goes straight to the square cropper. Output goes to a
        // fixed cache file named "cropped", so each crop overwrites the previous one.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            Uri destination = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            Crop.of(result.getData(), destination).asSquare().start(baseActivity);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // handle the resultCode OK and error only, other = cancel
            if (resultCode == Activity.RESULT_OK) {
                handleCrop(resultCode, result);
            } else if (resultCode == Crop.RESULT_ERROR) {
                baseActivity.showLongToast(Crop.getError(result).getMessage());
            }
        } else if (requestCode == PICK_IMAGE_FROM_CAMERA_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera has written its photo into the same temp file that openCamera passed
                // as EXTRA_OUTPUT.
                File file = getTempFile(baseActivity);
                try {
                    BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                    // Reads only the image dimensions, without allocating pixels, to compute the
                    // target height.
                    mBitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), mBitmapOptions);
                    // Keeps the aspect ratio at twice the profile width. With width 150, a
                    // 4000x3000 photo gives a target 300 wide and 3000*300/4000 = 225 high. If the
                    // file cannot be decoded, outWidth is 0, the division throws, and the catch
                    // below only logs it.
                    int req_ht = (mBitmapOptions.outHeight * (profilePicWidth * 2)) / mBitmapOptions.outWidth;

                    // decode bitmap at twice the profile pic width
                    Bitmap bmp = AppUtils.decodeSampledBitmapFromFile(file.getPath(), profilePicWidth * 2, req_ht);
                    if (bmp == null) {
                        baseActivity.showLongToast("Error capture in image");
                        return;
                    }
                    // The Handler hides this dialog once the background write finishes.
                    baseActivity. showProgressDialog();
                    // Without cropping, the bitmap is kept for the Handler's final resize. With
                    // cropping, the written file is passed on to the cropper instead.
                    if (notToCrop) {
                        selectedBitmap = bmp;
                        writeImageInSeparateThread(bmp, false);
                    } else {
                        writeImageInSeparateThread(bmp, true);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Show option to select profile pic
    public void showProfilePicOptions() {
        AlertDialog.Builder b = new AlertDialog.Builder(baseActivity);
        b.setTitle("Select Profile Picture");
        if (notToCrop) {
            b.setTitle("Select Cover Picture");
        }


        // The adapter's item order must match CAMERA = 0 and GALLERY = 1, because the tapped index
        // goes straight to changePicFrom.
        b.setAdapter(getPicOptions(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                changePicFrom(which);
                dialog.dismiss();
            }
        });
        b.show();
    }

    // Profile pic options Camera
    private ArrayAdapter<String> getPicOptions() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(baseActivity,
                android.R.layout.select_dialog_item);
        arrayAdapter.add("Capture a Photo");
        arrayAdapter.add("Your Photos");
        return arrayAdapter;
    }

    // actions after selecting option to change user profile pic
    // camera permission is requested with tag GALLERY and storage permission with tag CAMERA,
    // so that permissionGranted continues with the storage check or the camera/gallery action
    private void changePicFrom(int option) {
        if (CAMERA == option) {
            isPermissionToAccessGallery = false;

            if (baseActivity.checkPermission(Manifest.permission.CAMERA)) {
                checkStoragePermission();

            } else {

                UserPermission userPermission = new UserPermission();
                Drawable icon = new IconicsDrawable(
                        baseActivity)
                        .icon(MaterialDesignIconic.Icon.gmi_camera)
                        .color(Color.WHITE);
                userPermission.setIcon(icon);
                userPermission.setRequestMessage("To take picture please allow camera and photos permission");
                userPermission.setPermissionGrantListener(this)
                        .setManifestPermission(Manifest.permission.CAMERA)
                        .setPermissionRequestTag(GALLERY);
                baseActivity.showPermissionReason(userPermission);

            }

        } else if (GALLERY == option) {
            // The gallery path needs only storage permission; once it is held, the picker opens at
            // once.
            if (baseActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Crop.pickImage(baseActivity);
            } else {
                isPermissionToAccessGallery = true;
                UserPermission userPermission = new UserPermission();
                Drawable icon = new IconicsDrawable(
                        baseActivity)
                        .icon(MaterialDesignIconic.Icon.gmi_camera_monochrome_photos)
                        .color(Color.WHITE);
                userPermission.setIcon(icon);
                userPermission.setRequestMessage("To take picture please allow photos and storage permission");
                userPermission.setPermissionGrantListener(this)
                        .setManifestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionRequestTag(CAMERA);
                baseActivity.showPermissionReason(userPermission);

            }
        }

    }

    /**
     * Second step of the camera flow; storage permission is needed because the photo is written to
     * external storage. A grant returns to permissionGranted with tag CAMERA. Because
     * changePicFrom cleared isPermissionToAccessGallery, that grant leads to openCamera.
     */
    private void checkStoragePermission() {

        if (baseActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            baseActivity.requestPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, CAMERA,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }

    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app. The camera writes through this content URI into getTempFile's
        // file.
        Uri profilePicUriFromCamera= FileProvider.getUriForFile(baseActivity, baseActivity.getApplicationContext().getPackageName() + ".provider", getTempFile(baseActivity));

        List<ResolveInfo> resInfoList=baseActivity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write access on the URI to every activity that can handle the capture
        // intent, so whichever camera app the user picks can save the photo.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            baseActivity.grantUriPermission(packageName, profilePicUriFromCamera, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, profilePicUriFromCamera);
        baseActivity.startActivityForResult(takePictureIntent, PICK_IMAGE_FROM_CAMERA_REQUEST_ID);
    }


    // handle cropped image
    private void handleCrop(int resultCode, Intent result) {
        // Loads the cropped image from Crop's output URI. An IOException leaves the bitmap null,
        // which shows a toast instead. On success the bitmap is saved and delivered through
        // setProfilePic.
        if (resultCode == Activity.RESULT_OK) {

            Bitmap profilePicBitmap = null;
            try {
                profilePicBitmap = MediaStore.Images.Media.getBitmap(
                        baseActivity.getContentResolver(), Crop.getOutput(result));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (profilePicBitmap != null) {
                setProfilePic(profilePicBitmap);
            } else {
                baseActivity.showLongToast("problem in image cropping");
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            baseActivity.showLongToast(Crop.getError(result).getMessage());
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this helper. That is how it can touch the UI after the background write. A null path in the
     * message means the write failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baseActivity.hideProgressDialog();
            String path = msg.getData().getString("path");
            boolean openCrop=msg.getData().getBoolean("openCrop");
            if (path != null) {
                // imagePath keeps the most recently saved file, whether that file is about to be
                // cropped or delivered.
                imagePath = path;
                if(openCrop){
                    gotoCropActivity(path);
                }else{
                    // The callback must be set by this point. It receives a 300x300 copy of
                    // selectedBitmap together with the saved file path.
                    Bitmap profilePicBitmap=getResizedBitmap(selectedBitmap,300,300);
                    cropHelperCallback.setProfilePic(profilePicBitmap, path);
                }
            } else {
                baseActivity.showLongToast("Error in Capture Image");
            }

        }
    };

    // save cropped image
    private void setProfilePic(Bitmap profilePicBitmap) {
        // After a crop, the cropped bitmap is kept for the Handler and written without another
        // crop request, so the next Handler message delivers it to the callback.
        selectedBitmap = profilePicBitmap;
        baseActivity.showProgressDialog();
        writeImageInSeparateThread(profilePicBitmap, false);
    }

    /**
     * A fixed file named image.tmp, in a folder named after the package at the external storage
     * root. Each capture overwrites it.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image.tmp");
    }

    /**
     * isItRowImage is passed on as the message's openCrop flag: true sends the saved file to the
     * cropper, and false delivers it. The Handler receives the path, or null on failure.
     */
    public void writeImageInSeparateThread(final Bitmap bmp, final boolean isItRowImage) {
        Thread th = new Thread() {
            public void run() {
                String path = writeImage(bmp);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                bundle.putBoolean("openCrop",isItRowImage);
                message.setData(bundle);
                handler.sendMessage(message);

            }
        };
        th.start();
    }

    private void gotoCropActivity(String filePath) {
        Uri source = Uri.fromFile(new File(filePath));
        Uri destination = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(baseActivity);
    }

    /**
     * Runs on the background thread, so its toasts are posted through runOnUiThread.
     */
    private String writeImage(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // Scales to 600 pixels wide while keeping the aspect ratio. For example, 1200x900 becomes
        // 600x450, and integer division rounds the height down.
        int photoHeight = bmp.getHeight() * 600 / bmp.getWidth();
        bmp = getResizedBitmap(bmp, 600, photoHeight);
        String pathName = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is compressed into memory at JPEG quality 95 before the file is opened.
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        // The file name uses the current time in milliseconds, so each save creates a new file
        // rather than overwriting an old one.
        File file = getFile(baseActivity);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes.toByteArray());
            } finally {
                fos.close();
            }
        } catch (final Exception e) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseActivity.showLongToast("error = " + e.toString());

                }
            });

            // Returns null after a write failure, which makes the Handler show its capture error
            // toast.
            return pathName;
        }

        pathName = file.getPath();
        if (pathName == null)

            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseActivity.showLongToast("External Storage is not available");

                }
            });
        return pathName;
    }

    private File getFile(Context context) {
        File mediaFile = new File(getImageDirectory(context), Calendar.getInstance()
                .getTimeInMillis() + "_image.jpg");
        return mediaFile;
    }

    /**
     * The folder is Android/data/<package> under the external storage root. mkdir creates only the
     * last level of that path.
     */
    public File getImageDirectory(Context context) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "Android/data/" + context.getPackageName());
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return mediaStorageDir;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * A CAMERA tag follows a storage grant: the gallery flow opens the picker and the camera flow
     * opens the camera. A GALLERY tag follows a camera grant and moves on to the storage check,
     * which may prompt again.
     */
    @Override
    public void permissionGranted(int permissionRequestTag) {
        switch (permissionRequestTag) {
            case CAMERA:
                if (isPermissionToAccessGallery) {
                    isPermissionToAccessGallery = false;
                    Crop.pickImage(baseActivity);
                } else {
                    openCamera();
                }

                break;

            case GALLERY:
                checkStoragePermission();
                break;

        }

    }

    @Override
    public void permissionDenied(int permissionRequestTag) {

    }

    /**
     * For either tag, the user is sent to the app's settings screen, because the system no longer
     * shows the permission prompt.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionRequestTag) {
        switch (permissionRequestTag) {
            case CAMERA:
            case GALLERY:
                baseActivity.openAppInfoActivity();
                break;
        }

    }

    /**
     * Receives the final 300x300 bitmap and the path of the saved JPEG. It is called on the
     * Handler's thread.
     */
    public interface CropHelperCallback {

        void setProfilePic(Bitmap bm, String filePath);

    }

}
