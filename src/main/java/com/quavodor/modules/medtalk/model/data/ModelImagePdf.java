package com.quavodor.modules.medtalk.model.data;

import android.net.Uri;

/**
 * A file picked for a new post: item type 0 is an image, 1 a PDF.
 */
public class ModelImagePdf {

    private int itemType;
    private Uri uri;
    private String fileName;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
