/*
 * Loads a bitmap from the app's assets by path, through a shared memory cache keyed by that path.
 * A cache hit calls onLoaded at once on the caller's thread. A miss opens and decodes the file on
 * a background thread with the requested bitmap config, then on the main thread stores the result
 * and calls onLoaded. A file that cannot be opened is reported through onLoadFailed on the main
 * thread.
 */
package com.meizu.flymelab.app.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.data.api.cache.BitmapMemoryCache;
import com.meizu.flymelab.util.Logger2;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageLoader {

    public static void loadAssetBitmap(final String path, final Bitmap.Config config, final AssetImageCallback callback) {
        final BitmapMemoryCache cache = BitmapMemoryCache.getInstance();
        if (cache.get(path) != null) {
            callback.onLoaded(cache.get(path));
            Logger2.debug("ImageUtils", "get assets image from cache");
        } else {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    try {
                        AssetManager assetManager = FlymeLabApplication.getAppContext().getAssets();
                        in = assetManager.open(path);
                    } catch (IOException e) {
                        Logger2.debug("ImageUtils", "open assets image fail", e);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoadFailed();
                            }
                        });
                    }
                    if (in != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = config;
                        // decodeStream returns null for data it cannot decode, and that null still
                        // reaches onLoaded, so callbacks must check for it.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Caching happens on the main thread, so two misses for the same
                                // path started before either finishes will both decode the file.
                                cache.put(path, bitmap);
                                callback.onLoaded(bitmap);
                            }
                        });
                        // The stream is closed after the result is posted; a close failure is only
                        // logged.
                        try {
                            in.close();
                        } catch (IOException e) {
                            Logger2.error("ImageUtils", "Close inputStream fail");
                        }
                    } else {
                        Logger2.error("ImageUtils", "InputStream is null!");
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoadFailed();
                            }
                        });
                    }
                }
            });
        }
    }

    public interface AssetImageCallback {
        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }
}
