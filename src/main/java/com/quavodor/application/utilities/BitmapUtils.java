/*
 * Shrinks an image file into a new JPEG in the app's cache without blocking the main thread.
 * compressImage posts onStart, then a named worker thread runs compress and posts its file or
 * exception back through the same main-thread Handler. compress reads the bounds first, decodes
 * with a power-of-two sample size, and scales and rotates in one Matrix pass using getExifRotation
 * before writing the file.
 */
package com.quavodor.application.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Longest side, in pixels, of a compressed image.
     */
    private static final int MAX_IMAGE_SIDE = 1280;
    /**
     * Quality on Bitmap.compress's 0–100 scale, used only for the JPEG write in compress.
     */
    private static final int JPEG_QUALITY = 75;

    /**
     * Decodes the image scaled down so its longest side is at most 1280 px, turns it upright
     * from its EXIF orientation and writes it as a JPEG (quality 75) into the app's cache
     * directory. The work runs on a background thread; onStart, onSuccess and onError are called
     * on the main thread. The source file is left untouched.
     */
    public static void compressImage(final Context context, final File imageFile,
                                     final ImageCompresssion.OnCompressListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Only the application context reaches the worker thread, where it supplies the cache
        // directory.
        final Context appContext = context.getApplicationContext();
        // onStart is posted before the thread starts, and the main looper runs posts in order, so
        // it always arrives before onSuccess or onError.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File outputFile = compress(appContext, imageFile);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(outputFile);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any Exception from compress ends up here, including the IOException thrown
                    // for files that do not decode.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "BitmapUtils-compress").start();
    }

    private static File compress(Context context, File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; a file that
        // is not an image leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a decodable image: " + imageFile.getAbsolutePath());
        }

        // Power-of-two sampling first, then an exact scale down to the size limit.
        int sampleSize = 1;
        // The loop doubles the sample size only while the next halving still leaves at least 1280
        // px, e.g. 4000×3000 stops at 2 (4000/4 = 1000 is too small), decoding about 2000 px wide.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Not a decodable image: " + imageFile.getAbsolutePath());
        }

        Matrix matrix = new Matrix();
        int longestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longestSide > MAX_IMAGE_SIDE) {
            // Continuing the example, 1280 / 2000 = 0.64 brings the longest side down to 1280.
            float scale = (float) MAX_IMAGE_SIDE / longestSide;
            matrix.postScale(scale, scale);
        }
        // The rotation is added after the scale, so the longest-side limit still holds once a 90
        // or 270 turn swaps width and height.
        matrix.postRotate(getExifRotation(imageFile));
        Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its source unchanged when the matrix does nothing, so recycling
        // it then would destroy the output.
        if (output != bitmap) {
            bitmap.recycle();
        }

        File outputFile = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        try {
            output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            outputStream.flush();
        } finally {
            // The stream is closed and the bitmap freed even when writing throws; the IOException
            // then reaches onError.
            outputStream.close();
            output.recycle();
        }
        return outputFile;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; mirrored orientations, a missing tag and
     * unreadable EXIF all give 0.
     */
    private static int getExifRotation(File imageFile) {
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
