package com.quavodor.modules.medtalk.model.data;

/**
 * One MedTalk post. The counts are kept as the server's strings and are parsed by the feed
 * adapter when a like or comment changes them. liked is 1 when the user liked the post. images
 * and pdfs stay null when the post has none.
 */
public class FeedData {

    private String id;
    private String userId;
    private String created;
    private String story;
    private String likeCount;
    private String commentCount;
    private String shareCount;
    private String name;
    private int liked;
    private String userImage;
    private Images[] images;
    private Pdfs[] pdfs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int isLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Images[] getImages() {
        return images;
    }

    public void setImages(Images[] images) {
        this.images = images;
    }

    public Pdfs[] getPdfs() {
        return pdfs;
    }

    public void setPdfs(Pdfs[] pdfs) {
        this.pdfs = pdfs;
    }
}
