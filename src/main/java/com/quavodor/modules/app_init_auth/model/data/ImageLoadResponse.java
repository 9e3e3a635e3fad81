package com.quavodor.modules.app_init_auth.model.data;

import android.graphics.Bitmap;

/**
 * Callback of QuavodorApplication.loadImage, called with the decoded bitmap once the image has
 * loaded. It is not called when loading fails.
 */
public interface ImageLoadResponse {

    void onLoaded(Bitmap bitmap);
}
