/*
 * loadImage builds one Volley ImageLoader on its first call, from the application context and
 * BitmapMemoryCache, and reuses it for every later request.
 */
package com.meizu.media.video.plugin.player.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.meizu.flymelab.data.api.cache.BitmapMemoryCache;

/**
 * Loads the list's pictures into their views off the main thread, through one shared queue and
 * the app's bitmap cache.
 */
public class ImageUtil {
    private static ImageLoader imageLoader;

    public static void loadImage(Context context, String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL clears the view at once instead of leaving its previous picture.
            view.setImageDrawable(null);
            return;
        }
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
            imageLoader = new ImageLoader(queue, BitmapMemoryCache.getInstance());
        }
        // With 0 for both image ids, the listener sets no placeholder or error image, so the view
        // keeps its current content until a bitmap arrives.
        imageLoader.get(url, ImageLoader.getImageListener(view, 0, 0));
    }
}
