/*
 * Use one instance per drag: getInstance records the down point, and computeFirstAngle is called
 * with each later point until it returns a decided direction.
 */
package com.meizu.media.video.plugin.player.utils;

/**
 * Decides a drag's direction from its start point: the first move that leaves the slop decides,
 * at under 30 degrees from the horizontal a horizontal drag, over 60 degrees a vertical one; in
 * between, or inside the slop, nothing is decided yet.
 */
public class GestureOrientation {
    private static final float SLOP = 10f;

    public enum ScrollOrientation {
        SCROLL_INVALID, SCROLL_HORIZONTAL, SCROLL_VERTICAL
    }

    private final float startX;
    private final float startY;
    /**
     * Once this moves away from SCROLL_INVALID it never changes, so every later move returns the
     * same answer.
     */
    private ScrollOrientation orientation = ScrollOrientation.SCROLL_INVALID;

    private GestureOrientation(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public static GestureOrientation getInstance(float x, float y) {
        return new GestureOrientation(x, y);
    }

    public ScrollOrientation computeFirstAngle(float x, float y) {
        if (orientation == ScrollOrientation.SCROLL_INVALID) {
            float dx = Math.abs(x - startX);
            float dy = Math.abs(y - startY);
            if (dx > SLOP || dy > SLOP) {
                // atan2 of the absolute offsets gives 0 to 90 degrees. For example, a move to 20,
                // 5 from the start is about 14 degrees, so horizontal; 12, 12 is 45 degrees and
                // stays undecided, as does exactly 30 or 60, so a later move can still decide.
                double angle = Math.toDegrees(Math.atan2(dy, dx));
                if (angle < 30) {
                    orientation = ScrollOrientation.SCROLL_HORIZONTAL;
                } else if (angle > 60) {
                    orientation = ScrollOrientation.SCROLL_VERTICAL;
                }
            }
        }
        return orientation;
    }
}
