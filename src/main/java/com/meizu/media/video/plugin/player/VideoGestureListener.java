/*
 * Each touch event goes first to a platform GestureDetector, which uses one listener for both
 * gesture and double-tap callbacks. Then the masked action picks one of the extra end-of-touch
 * hooks.
 */
package com.meizu.media.video.plugin.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector that also reports the end of a touch: onUp on ACTION_UP and onCancel on
 * ACTION_CANCEL.
 */
public class VideoGestureListener {
    private final GestureDetector detector;
    private final SimpleOnGestureListener listener;

    public VideoGestureListener(Context context, SimpleOnGestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, listener);
        detector.setOnDoubleTapListener(listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // The onUp result is OR-ed in, so either the detector or the listener can claim
                // the up event.
                handled |= listener.onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The cancel hook returns nothing, so only the detector's answer counts here.
                listener.onCancel(event);
                break;
            default:
                break;
        }
        return handled;
    }

    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * By default the up event is declined, like the other no-op callbacks it inherits.
         */
        public boolean onUp(MotionEvent e) {
            return false;
        }

        public void onCancel(MotionEvent e) {
        }
    }
}
