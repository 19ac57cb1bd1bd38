package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when a bitmap it registered leaves the cache, evicted or replaced.
 */
public interface OnEntryRemovedListener {

    void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
