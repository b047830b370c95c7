/*
 * An immutable value that LikeStatusDao writes as one row per id and builds back from a row; it
 * does not change after construction.
 */
package com.meizu.media.video.plugin.player.db;

/**
 * A video's like state as kept on this phone.
 */
public class LikeStatusEntity {
    private final String id;
    private final boolean liked;
    private final int type;

    public LikeStatusEntity(String id, boolean liked, int type) {
        this.id = id;
        this.liked = liked;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getType() {
        return type;
    }
}
