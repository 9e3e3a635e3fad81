package com.quavodor.modules.medtalk.model.data;

/**
 * One file stored by the upload server; domain + path is its URL. thumbnails stays null when the
 * server sent none.
 */
public class UploadFileData {

    private String domain;
    private String path;
    private Thumbnails thumbnails;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
