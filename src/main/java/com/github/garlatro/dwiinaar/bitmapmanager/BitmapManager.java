package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps by key, an eighth of the heap at most; bitmaps it evicts go
 * back to the BitmapPool for reuse.
 */
public final class BitmapManager {

    private static final String TAG = "BitmapManager";

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            if (oldValue != newValue) {
                BitmapPool.getInstance().release(oldValue);
            }
        }
    };

    private BitmapManager() {
    }

    /**
     * Empties the cache, handing its bitmaps to the pool.
     */
    public static void evictAll() {
        cache.evictAll();
    }

    public static void logStats() {
        Log.d(TAG, cache.toString() + ", " + cache.size() + " of " + cache.maxSize() + " bytes, "
                + cache.evictionCount() + " evictions");
    }
}
