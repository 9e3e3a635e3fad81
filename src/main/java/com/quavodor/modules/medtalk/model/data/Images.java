package com.quavodor.modules.medtalk.model.data;

/**
 * An image of a MedTalk post: resourceDir + "/" + resourceFile is the full image, resourceDir + "/" + resourceThumb its thumbnail.
 */
public class Images {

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

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }
}
