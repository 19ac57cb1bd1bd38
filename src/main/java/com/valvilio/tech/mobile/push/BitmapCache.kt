/*
 * Keeps bitmaps in one process-wide LRU cache limited to 60 MiB of pixel bytes, evicting least
 * recently used entries once the total exceeds that.
 */
package com.valvilio.tech.mobile.push

import android.graphics.Bitmap
import android.util.LruCache

object BitmapCache {

    private val bitmapCache: LruCache<String, Bitmap> =
        object : LruCache<String, Bitmap>((60 * 1024 * 1024)) {
            override fun sizeOf(key: String?, bitmap: Bitmap): Int {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.byteCount
            }
        }

    fun put(key: String?, bitmap: Bitmap?) {
        // The first write for a key wins, and null bitmaps are skipped.
        if (bitmap != null) if (get(key) == null) bitmapCache.put(key, bitmap)
    }

    fun get(key: String?): Bitmap? =
        bitmapCache.get(key)

    fun remove(key: String?) {
        bitmapCache.remove(key)
    }
}
