package com.quavodor.modules.dashboard.model.data;

/**
 * An offer banner from the remote-config banner list: its position (index), image address, the
 * link it opens and the campaign it belongs to (spaces replaced by underscores).
 */
public class PromotionalData {

    private int index;
    private String img;
    private String url;
    private String campaign_name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }
}
