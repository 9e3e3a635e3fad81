package com.quavodor.modules.medtalk.model.data;

/**
 * The medium thumbnail of an uploaded file; domain + path is its URL.
 */
public class MEDIUM {

    private String domain;
    private String path;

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
}
