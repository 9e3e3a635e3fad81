package com.quavodor.modules.android_vision.Ocr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture step of asking a question: the user picks an image file of the question, which is
 * copied into the file the asking screen reads its picture from. The result is RESULT_OK with
 * "is_gallery" false. No text is read from the picture, so "ocr_result" is left out and the
 * caller gets null for it.
 */
public class OCrCustomCameraActivity extends BaseActivity {

    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_custom_camera_activity);
        findViewById(R.id.btnChooseImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showShortToast("No application found to pick an image");
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (!copyToQuestionImageFile(data.getData())) {
            showShortToast("This image could not be read. Please choose another one.");
            return;
        }
        Intent result = new Intent();
        result.putExtra("is_gallery", false);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The same file DoubtQuestionScreen shows, edits and uploads: image_edit.png in the app's
     * external files folder. It is replaced by each new picture.
     */
    private File getQuestionImageFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }

    private boolean copyToQuestionImageFile(Uri uri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return false;
            }
            outputStream = new FileOutputStream(getQuestionImageFile());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
