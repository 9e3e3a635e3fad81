package com.quavodor.application.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

import com.quavodor.R;
import com.quavodor.application.utilities.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the "imagePath" extra and lets the user turn it in 90 degree steps before
 * attaching it. Done writes the image to the shared "image_edit.png" in the app's external files
 * directory, the file every caller uploads, and returns RESULT_OK with "Result" true. Close or
 * back returns RESULT_OK with "Result" false, so the caller drops the attachment. An image that
 * cannot be read or written returns RESULT_ERROR with the exception as the "SizeError" extra.
 */
public class ImageEditActivitty extends BaseActivity {

    /**
     * Result code the callers check for a failed image, read together with "SizeError".
     */
    public static final int RESULT_ERROR = 404;

    /**
     * The image is decoded at a reduced size, keeping both sides at least this many pixels.
     */
    private static final int MIN_IMAGE_SIDE = 1280;

    private ImageView ivEditImage;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        ivEditImage = findViewById(R.id.ivEditImage);
        bitmap = AppUtils.decodeSampledBitmapFromFile(getIntent().getStringExtra("imagePath"), MIN_IMAGE_SIDE, MIN_IMAGE_SIDE);
        if (bitmap == null) {
            returnError(new Exception("This image could not be read. Please select another image."));
            return;
        }
        ivEditImage.setImageBitmap(bitmap);
        findViewById(R.id.ivRotate).setOnClickListener(v -> rotateImage());
        findViewById(R.id.ivDone).setOnClickListener(v -> saveImage());
        findViewById(R.id.ivClose).setOnClickListener(v -> discardImage());
    }

    /**
     * Turns the image a quarter turn clockwise.
     */
    private void rotateImage() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ivEditImage.setImageBitmap(bitmap);
    }

    /**
     * Overwrites the shared temp file, which may also be the file the image was read from.
     */
    private void saveImage() {
        File editedFile = new File(getExternalFilesDir(null), "image_edit.png");
        try (FileOutputStream outputStream = new FileOutputStream(editedFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            returnError(e);
            return;
        }
        Intent data = new Intent();
        data.putExtra("Result", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void discardImage() {
        Intent data = new Intent();
        data.putExtra("Result", false);
        setResult(RESULT_OK, data);
        finish();
    }

    private void returnError(Exception exception) {
        Intent data = new Intent();
        data.putExtra("SizeError", exception);
        setResult(RESULT_ERROR, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        discardImage();
    }
}
