package com.quavodor.modules.doc.model;

/**
 * Told whether the user granted storage access after MNStoragePermissionListener asked for it.
 */
public interface MNStoragePermission {

    void onAction(boolean isGranted);
}
