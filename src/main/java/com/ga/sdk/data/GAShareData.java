/*
 * Describes one share request as a set of plain fields; per the class comment, the type selects
 * which of the link, image path or video path is relevant, and this class does not check that the
 * matching one is set.
 */
package com.ga.sdk.data;

/**
 * What to share: a link (type 0), an image (1) or a video (2) file, on a share channel.
 */
public class GAShareData {
    private int shareChannel;
    /**
     * shareType and shareChannel are primitive ints, so an unset shareType reads 0, the link type,
     * and an unset shareChannel also reads 0.
     */
    private int shareType;
    private String title;
    private String desc;
    private String linkUrl;
    /**
     * File paths are kept as strings; no file is opened or checked here.
     */
    private String imageFilePath;
    private String videoFilePath;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }
}
