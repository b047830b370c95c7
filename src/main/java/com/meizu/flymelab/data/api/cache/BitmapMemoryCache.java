/*
 * Keeps one LruCache of bitmaps keyed by string. Direct callers use get and put, and Volley's
 * ImageLoader uses getBitmap and putBitmap, so both share the same entries.
 */
package com.meizu.flymelab.data.api.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.meizu.flymelab.app.utils.DeviceUtils;

/**
 * Process-wide bitmap cache, an eighth of the heap, for asset pictures and for pictures loaded
 * from the network.
 */
public class BitmapMemoryCache implements ImageLoader.ImageCache {
    private static final BitmapMemoryCache instance = new BitmapMemoryCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (DeviceUtils.getMaxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static BitmapMemoryCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so such puts are dropped without a word.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
