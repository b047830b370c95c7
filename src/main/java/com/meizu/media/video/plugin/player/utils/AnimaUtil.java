/*
 * Runs the player's view animations with the platform's property animations, all lasting DURATION
 * milliseconds. The two controller methods work as a pair on the same bar: show makes it visible
 * and slides it to translation 0, and hide slides it one height off-screen and only then makes it
 * invisible. setMask and setRipple each replace the view's background drawable.
 */
package com.meizu.media.video.plugin.player.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * The player's small animations: the ripple on a button, the controller bars sliding in and out,
 * and the dim mask over the video.
 */
public class AnimaUtil {
    private static final long DURATION = 250;
    private static final int MASK_COLOR = 0x4D000000;

    public static void setRipple(View view) {
        flyme.support.v7.b.a ripple = new flyme.support.v7.b.a(view, 0);
        ripple.a(0xFFFFFF);
        ripple.setAlpha(0x27);
        view.setBackground(ripple);
    }

    /** Slides a bar in from the top or the bottom edge. */
    public static void showControllerTranslate(View view, boolean isTop) {
        view.setVisibility(View.VISIBLE);
        // Starts the bar exactly its own height beyond its edge, negative for the top bar, so it
        // slides its full height; a bar not yet laid out has height 0 and appears without sliding.
        view.setTranslationY(isTop ? -view.getHeight() : view.getHeight());
        view.animate().translationY(0).setDuration(DURATION).start();
    }

    /** Slides a bar out past the top or the bottom edge, then hides it. */
    public static void hideControllerTranslate(final View view, boolean isTop) {
        view.animate().translationY(isTop ? -view.getHeight() : view.getHeight()).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // A show that came in meanwhile has moved the bar back.
                        if (view.getTranslationY() != 0) {
                            // INVISIBLE keeps the bar in the layout, so the views around it do not
                            // move.
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }).start();
    }

    /** Dims the view with a mask, fading it in or out when animated. */
    public static void setMask(View view, boolean show, boolean animate) {
        ColorDrawable mask = new ColorDrawable(MASK_COLOR);
        if (animate) {
            // A ColorDrawable's alpha scales the colour's own alpha, so 255 gives the full
            // MASK_COLOR darkness and 0 gives none; the fade starts at the opposite end from its
            // target.
            mask.setAlpha(show ? 0 : 255);
            android.animation.ObjectAnimator.ofInt(mask, "alpha", show ? 255 : 0).setDuration(DURATION).start();
        } else if (!show) {
            // Without animation, a shown mask keeps its full alpha and a hidden one is made
            // transparent; either way it still replaces the old background.
            mask.setAlpha(0);
        }
        view.setBackground(mask);
    }
}
