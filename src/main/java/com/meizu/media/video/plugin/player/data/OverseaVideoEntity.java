/*
 * A plain bean for one oversea-feed item; its getters and setters hold no logic and no field
 * depends on another. Its views, hot and cp fields are text, so they are shown as given rather
 * than computed with.
 */
package com.meizu.media.video.plugin.player.data;

/**
 * One video of the oversea list; duration is in seconds.
 */
public class OverseaVideoEntity {
    /**
     * A numeric id, whereas PraiseBean and VideoBean carry string ids.
     */
    private long id;
    private String imageUrl;
    private String mediaUrl;
    private String title;
    private String url;
    /**
     * The view count arrives as text, so it cannot be summed or compared as a number without
     * parsing.
     */
    private String viewCount;
    private long timestamp;
    /**
     * In seconds, unlike the millisecond values MediaPlayer reports, so multiply by 1000 before
     * comparing with getDuration. For example, 95 here is 95,000 ms there.
     */
    private int duration;
    private String hot;
    private String tags;
    private String cp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }
}
