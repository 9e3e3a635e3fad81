// Stand-in for the Applozic chat SDK: the description of a message's attachment stored on the chat
// server (downloaded from GET {BASE_URL}/files/{blobKey}, see Applozic.java).
package com.applozic.mobicomkit.api.attachment;

import java.util.Locale;

public class FileMeta {

    private String blobKey;
    private String name;
    private long size;
    private String contentType;
    private String thumbnailUrl;

    public String getBlobKey() {
        return blobKey;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getContentType() {
        return contentType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * The size in bytes, KB or MB, e.g. "512 B", "12 KB", "3.4 MB".
     */
    public String getSizeInReadableFormat() {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return (size / 1024) + " KB";
        }
        return String.format(Locale.US, "%.1f MB", size / (1024d * 1024d));
    }
}
