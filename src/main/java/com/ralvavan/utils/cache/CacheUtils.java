package com.ralvavan.utils.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the caches live.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    /**
     * The app's cache directory on external storage, or the internal one when external storage
     * is not available.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
