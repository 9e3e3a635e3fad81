package com.quavodor.application.utilities;

import java.io.File;

/**
 * Callback types for image compression. BitmapUtils.compressImage does the work and reports
 * through OnCompressListener; Compression is the one-step callback callers chain on top of it.
 */
public class ImageCompresssion {

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);

        void onError(Throwable e);
    }

    public interface Compression {
        void onCompleted(File outputFile);
    }
}
