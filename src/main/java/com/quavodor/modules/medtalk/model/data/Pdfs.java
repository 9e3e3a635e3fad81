/*
 * One PDF attachment of a MedTalk post; FeedData keeps an array of these, and this class only
 * stores the parts and never joins them.
 */
package com.quavodor.modules.medtalk.model.data;

/**
 * A PDF of a MedTalk post: resourceDir + "/" + resourceFile is its URL.
 */
public class Pdfs {

    /**
     * For example, "posts/7" and "notes.pdf" give "posts/7/notes.pdf".
     */
    private String resourceDir;
    private String resourceFile;
    private String resourceThumb;

    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }
}
