/*
 * Holds one row of the normal list, with a plain getter and setter for every field and no logic
 * tying them together. Most counts come as strings, while likeCount, width and height are ints.
 * toString prints only the id, title, video URL and like state.
 */
package com.meizu.media.video.plugin.player.data;

/**
 * One video of the list (fastjson bean: the JSON keys are the property names).
 */
public class VideoBean {
    private String uniqueId;
    private String title;
    private String videoUrl;
    private String imageUrl;
    private String shareUrl;
    private String commentUrl;
    private String commentSchemeUrl;
    private String reportUrl;
    private String playTimeReportUrl;
    private String from;
    private String hot;
    /**
     * Play time and play count are text, so unlike OverseaVideoEntity's int duration they need
     * parsing before any arithmetic.
     */
    private String totalPlayTime;
    private String totalPlayCount;
    private String commentUserName;
    private String commentCount;
    private String commentContent;
    /**
     * Video size in ints, enough to work out an aspect ratio; for example, 1280 × 720 gives 16:9.
     */
    private int width;
    private int height;
    /**
     * likeCount and haveLiked are separate fields, and setting one leaves the other as it was, so
     * a like must update both.
     */
    private int likeCount;
    private boolean haveLiked;
    /**
     * Defaults to false like every boolean field, and nothing here changes it except its setter.
     */
    private boolean hasExposure;
    /**
     * A long whose unit this class does not fix.
     */
    private long timeStamp;
    private String tags;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public String getCommentSchemeUrl() {
        return commentSchemeUrl;
    }

    public void setCommentSchemeUrl(String commentSchemeUrl) {
        this.commentSchemeUrl = commentSchemeUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getPlayTimeReportUrl() {
        return playTimeReportUrl;
    }

    public void setPlayTimeReportUrl(String playTimeReportUrl) {
        this.playTimeReportUrl = playTimeReportUrl;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(String totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    public String getTotalPlayCount() {
        return totalPlayCount;
    }

    public void setTotalPlayCount(String totalPlayCount) {
        this.totalPlayCount = totalPlayCount;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Boolean getters use the is prefix, so under bean naming the properties stay haveLiked and
     * hasExposure.
     */
    public boolean isHaveLiked() {
        return haveLiked;
    }

    public void setHaveLiked(boolean haveLiked) {
        this.haveLiked = haveLiked;
    }

    public boolean isHasExposure() {
        return hasExposure;
    }

    public void setHasExposure(boolean hasExposure) {
        this.hasExposure = hasExposure;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        // Prints five of the fields and leaves out the image, share and comment URLs and the
        // remaining counts.
        return "VideoBean{uniqueId=" + uniqueId + ", title=" + title + ", videoUrl=" + videoUrl
                + ", likeCount=" + likeCount + ", haveLiked=" + haveLiked + "}";
    }
}
