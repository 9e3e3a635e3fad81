package com.quavodor.modules.android_vision.Ocr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.io.File;

/**
 * The picture step of asking a question. "Take photo" has the camera write the picture into the
 * file the asking screen reads its picture from, and returns RESULT_OK with "is_gallery" false.
 * "Gallery" returns RESULT_OK with "is_gallery" true, and the asking screen opens its own picker.
 * No text is read from the picture, so "ocr_result" is left out and the caller gets null for it.
 */
public class OCrCustomCameraActivity extends BaseActivity {

    private static final int REQUEST_CODE_TAKE_PHOTO = 1;

    private long previousPhotoTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_custom_camera_activity);
        findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        findViewById(R.id.btnChooseImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(true);
            }
        });
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showShortToast("No camera app found");
            return;
        }
        // The picture already attached stays in place until the camera writes a new one.
        previousPhotoTime = getQuestionImageFile().lastModified();
        Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", getQuestionImageFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        if (getQuestionImageFile().length() == 0 || getQuestionImageFile().lastModified() == previousPhotoTime) {
            showShortToast("The photo could not be saved. Please take it again.");
            return;
        }
        returnResult(false);
    }

    private void returnResult(boolean isGallery) {
        Intent result = new Intent();
        result.putExtra("is_gallery", isGallery);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The same file DoubtQuestionScreen shows, edits and uploads: image_edit.png in the app's
     * external files folder. It is replaced by each new photo.
     */
    private File getQuestionImageFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }
}
