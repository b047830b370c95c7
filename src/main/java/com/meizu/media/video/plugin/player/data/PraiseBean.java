/*
 * Pairs a video id with its praise count; toString gives "id:count", for example "abc:12".
 */
package com.meizu.media.video.plugin.player.data;

/**
 * A video's praise count.
 */
public class PraiseBean {
    private String id;
    private int praiseCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    @Override
    public String toString() {
        return id + ":" + praiseCount;
    }
}
