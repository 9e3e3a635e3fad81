package com.quavodor.application.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, keyed by the loader's cache key or by the URL
 * when callers use it directly. Sizes are counted in kilobytes, and the cache holds up to an
 * eighth of the heap the VM may use.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        super(getDefaultLruCacheSize());
    }

    private static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bitmaps under 1 KB still count as 1, so they cannot pile up without limit.
        return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
    }

    /**
     * Null for no URL (a user without a picture), which no bitmap is cached under.
     */
    @Override
    public Bitmap getBitmap(String url) {
        return url == null ? null : get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
