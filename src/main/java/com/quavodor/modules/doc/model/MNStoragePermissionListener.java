package com.quavodor.modules.doc.model;

/**
 * Implemented by the screen hosting a chat list: tells whether storage access is granted and, when
 * it is not, asks the user and reports the answer to the given callback.
 */
public interface MNStoragePermissionListener {

    boolean isStoragePermissionGranted();

    void checkStoragePermission(MNStoragePermission mnStoragePermission);
}
