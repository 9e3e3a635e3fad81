package com.quavodor.modules.school_talk.controller.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes one photo with the device's camera app into a file of the app's cache, shows it, and on
 * "Use photo" returns it to the caller as a one-element "ImageArrayLists" list of file Uris, the
 * key PostToSchool reads. Retake replaces the photo; leaving without a photo returns
 * RESULT_CANCELED.
 */
public class CustomizedCameraActivity extends BaseActivity {

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final String KEY_PHOTO_PATH = "photo_path";
    private static final int PREVIEW_SIZE = 1024;

    private ImageView ivCapturedImage;
    /**
     * The file the camera app writes to. Kept across a restart, since the camera app may run while
     * this screen is destroyed.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized_camera);
        ivCapturedImage = findViewById(R.id.ivCapturedImage);
        findViewById(R.id.btnRetake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
                takePhoto();
            }
        });
        findViewById(R.id.btnUsePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPhoto();
            }
        });
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            photoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
            showPhoto();
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_PATH, photoFile.getAbsolutePath());
        }
    }

    private void takePhoto() {
        photoFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider declared for this package in the manifest.
        Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showShortToast("No camera app found");
            photoFile = null;
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        if (resultCode == RESULT_OK && photoFile != null && photoFile.length() > 0) {
            showPhoto();
        } else {
            // Nothing was taken: there is no photo to offer, so the caller gets no result.
            deletePhoto();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showPhoto() {
        Bitmap bitmap = AppUtils.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), PREVIEW_SIZE, PREVIEW_SIZE);
        ivCapturedImage.setImageBitmap(bitmap);
    }

    private void returnPhoto() {
        if (photoFile == null || !photoFile.exists()) {
            takePhoto();
            return;
        }
        ArrayList<Uri> imageUriList = new ArrayList<>();
        imageUriList.add(Uri.fromFile(photoFile));
        Intent result = new Intent();
        result.putParcelableArrayListExtra("ImageArrayLists", imageUriList);
        setResult(RESULT_OK, result);
        finish();
    }

    private void deletePhoto() {
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
    }

    @Override
    public void onBackPressed() {
        deletePhoto();
        setResult(RESULT_CANCELED);
        finish();
    }
}
