/*
 * Keeps a process-wide pool of soft-referenced bitmaps and hands them back for reuse, looked up by
 * key, by exact size, or by key with a size-and-extension fallback. getInstance returns the single
 * instance, add stores bitmaps in insertion order, and each remove takes the returned bitmap out
 * of the pool. Bitmaps the collector has reclaimed are pruned whenever a scan meets them.
 */
package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReusedBitmapCache {

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * exactly once.
     */
    private static class ReusedBitmapCacheHolder {
        private static ReusedBitmapCache sInstance = new ReusedBitmapCache();
    }

    /**
     * Insertion order makes size scans return the oldest match; SoftReference lets the collector
     * free bitmaps under memory pressure.
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> _cache = new LinkedHashMap<String, SoftReference<Bitmap>>();

    private ReusedBitmapCache() {
    }

    public static ReusedBitmapCache getInstance() {
        return ReusedBitmapCacheHolder.sInstance;
    }

    /**
     * Empties the pool but keeps the same instance for later use.
     */
    public static void releaseInstance() {
        ReusedBitmapCache.getInstance()._cache.clear();
    }

    public void add(Bitmap bitmap) {
        // Keyed by the current milliseconds, so two adds in the same millisecond keep only the
        // second bitmap.
        this._cache.put("" + System.currentTimeMillis(), new SoftReference<Bitmap>(bitmap));
    }

    public void add(String key, Bitmap bitmap) {
        this._cache.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public Bitmap remove(String key) {
        SoftReference<Bitmap> softBitmap = this._cache.get(key);
        Bitmap bmp = (softBitmap != null) ? softBitmap.get() : null;
        this._cache.remove(key);
        return bmp;
    }

    public Bitmap remove(int width, int height) {
        Bitmap bmp = null;
        Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = this._cache.entrySet().iterator();
        while (iterator.hasNext()) {

            // A null here means the collector cleared the reference, so the entry is dropped and
            // the scan continues.
            bmp = iterator.next().getValue().get();
            if (bmp == null) {
                iterator.remove();
            } else if (bmp.getWidth() == width
                    && bmp.getHeight() == height) {
                iterator.remove();
                return bmp;
            }
        }
        return null;
    }

    /**
     * Exact key wins. Otherwise, e.g. key "a/b.png" asking for 100x100 takes an entry "c.png"
     * holding a 100x100 bitmap. A key without '.' never matches in the fallback, but the scan
     * still prunes cleared references.
     */
    public Bitmap remove(String key, int width, int height) {
        SoftReference<Bitmap> softBitmap = this._cache.get(key);
        Bitmap bmp = (softBitmap != null) ? softBitmap.get() : null;
        this._cache.remove(key);
        if (bmp == null) {
            // fall back to any cached bitmap of the same size and file extension
            Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = this._cache.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
                bmp = entry.getValue().get();
                String entryKey = entry.getKey();
                if (bmp == null) {
                    iterator.remove();
                } else if (bmp.getWidth() == width
                        && bmp.getHeight() == height
                        && key.lastIndexOf('.') >= 0
                        && entryKey.endsWith(key.substring(key.lastIndexOf('.')))) {
                    iterator.remove();
                    return bmp;
                }
            }
            return null;
        }
        return bmp;
    }
}
