package com.ralvavan.utils.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.ref.WeakReference;

/*
 * This class is a simple LRU cache for bitmaps
 * 
 * It includes a callback function called when an entry is removed 
 * from the cache. 
 */
public class BitmapCache {
    private static final String LOG_TAG = "BitmapCache";
    
    private Context _context;
    
    /**
     * Pairs a cached bitmap with the listener to notify when the bitmap is evicted.
     */
    private class BitmapCacheItem {
        Bitmap _bmp;
        WeakReference<OnEntryRemovedListener> _listener;        // to avoid memory leaks        
    }
    
    private static BitmapCache _instance = null;

    private LruCache<String, BitmapCacheItem> _memoryCache = null;
    private DiskLruImageCache _diskCache = null;
    
    private int _memClass;
    private int _nearLimit;
 
    /**
     * Used by the singleton: limit is one sixth of the heap in KB; for a 192 MB heap that is
     * 196608 / 6 = 32768 KB, and the near-limit mark is 95%, 31129 KB.
     */
    private BitmapCache(Context context) {
        this._context = context.getApplicationContext();
        this._memClass = ((ActivityManager) this._context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int limit = (int) ((int) (Runtime.getRuntime().maxMemory() / 1024) / 6.0f);
        init(limit);
        _nearLimit = (int)(limit * 0.95);
    }

    /**
     * This constructor leaves the context and near-limit at their defaults, so isNearLimit()
     * compares against 0 and initDiskCache() gets a null context.
     */
    public BitmapCache(Context context, int cacheSize) {
        init(cacheSize);
    }

    private void init(int cacheSize) {
        _memoryCache = new LruCache<String, BitmapCacheItem>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldValue, BitmapCacheItem newValue) {
                // Only real evictions of live bitmaps notify the listener; explicit remove or
                // replacement by put passes evicted false and is ignored here.
                if (oldValue._bmp != null && !oldValue._bmp.isRecycled() && evicted) {
                    OnEntryRemovedListener listener = oldValue._listener.get();
                    if(listener != null){
                        listener.onEntryRemoved(evicted, key, oldValue._bmp, newValue != null ? newValue._bmp : null);
                    }
                    // References are dropped after notifying so the evicted item holds nothing.
                    oldValue._bmp = null;
                    oldValue._listener.clear();
                }
            }
            
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, BitmapCacheItem value) {
                if((value != null) && (value._bmp != null)) {
                    // Size is counted in KB to match the KB limit given to the LruCache.
                    return value._bmp.getByteCount() / 1024;
                }
                else {
                    return 0;
                }
            }
        };
    }

    /**
     * Lazy singleton without synchronization, so it is meant to be reached from one thread.
     */
    public static BitmapCache getInstance(Context context) {
        if (_instance == null) {
            _instance = new BitmapCache(context);
        }
        return _instance;
    }
    
    /**
     * Closes the disk cache before evicting memory entries; the next getInstance builds a fresh
     * cache.
     */
    public static void releaseInstance() {
        if (_instance != null) {
            if (_instance._diskCache != null) {
            	_instance._diskCache.closeCache();
            }
            _instance.clear();
            _instance = null;
        }
    }

    public void clear() {
        if (_memoryCache != null) {
            _memoryCache.evictAll();
        }
        System.gc();
    }

    public boolean containsKeyDisk(String key) {
        if (_diskCache != null) {
            return _diskCache.containsKey(key);
        }
        return false;
    }
    
    public void dumpStats() {
        float ratio = (float)_memoryCache.size() / (float)_memoryCache.maxSize() * 100;
        Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG, "Old bitmapCache size: " + _memoryCache.size() + "/" + _memoryCache.maxSize() + "(" + ratio + "%), hit: " + _memoryCache.hitCount() + ", miss: " + _memoryCache.missCount() + ", create: " + _memoryCache.createCount() + ", put: " + _memoryCache.putCount() + ", evictions: " + _memoryCache.evictionCount());
    }

    /** Returns the specified bitmap from the memory cache. 
     * 
     * @param key the key identifying the bitmap
     * @return a bitmap entry corresponding to the key or null if the entry is not found. 
     */
    public Bitmap get(final String key) {
        BitmapCacheItem item = _memoryCache.get(key);
        if (item != null) {
            // A bitmap recycled elsewhere is dropped from the cache and reported as a miss.
            if (!item._bmp.isRecycled()) {
                return item._bmp;
            }
            else {
                remove(key);
            }
        }
        return null;
    }

    public Bitmap getDiskCache(final String key) {
        if (_diskCache != null) {
            return _diskCache.getBitmap(key);
        }
        return null;
    }
    
    public Bitmap getDiskCache(final String key, final Bitmap _placeBitmap) {
        if (_diskCache != null) {
            return _diskCache.getBitmap(key, _placeBitmap);
        }
        return null;
    }
    
    /** Returns the specified bitmap from the cache. 
     * 
     * @param key the key identifying the bitmap
     * @return a bitmap entry corresponding to the key or null if the entry is not found. 
     */
    public Bitmap get(final String key, final OnEntryRemovedListener listener) {
        BitmapCacheItem item = _memoryCache.get(key);
        if (item != null) {
            if (!item._bmp.isRecycled()) {
                Bitmap bitmap = item._bmp;
                // An existing live listener is kept; the new one is only attached when the old one
                // has been collected.
                if(item._listener.get() == null){
                    item._listener = new WeakReference<OnEntryRemovedListener>(listener);
                }
                return bitmap;
            }
            else {
                remove(key);
            }
        }
        return null;
    }    
    
    public void initDiskCache(String root, String diskCacheDirectoryName, int diskCacheSize) {
        try {
            // A failure here is logged and leaves the disk cache null, so all disk calls become
            // no-ops.
            _diskCache = new DiskLruImageCache(_context, root, diskCacheDirectoryName, diskCacheSize, Bitmap.CompressFormat.PNG, 0);
        }
        catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }
    
    public boolean isNearLimit() {
        // Both size and limit are in KB.
        return _memoryCache.size() >= _nearLimit;
    }
    
    public boolean isNearLimit(int limit) {
        return _memoryCache.size() >= limit;
    }
    
    /** Put the specified bitmap in the memory cache
     * 
     * NB: should be called with a bitmap only to free with an remove
     * 
     * @param key the key identifying the bitmap
     * @param obj bitmap   
     */
    public void put(final String key, final Bitmap obj) {
    	 put(key, obj, null);
    }
   
    /** Put the specified bitmap in the memory cache
    *
    * NB: should be called with a bitmap only to free with an remove
    * 
    * @param key the key identifying the bitmap
    * @param obj bitmap   
    * @param callback   - callback function to process cached entry onRemoved
    */
    public void put(final String key, final Bitmap obj, final OnEntryRemovedListener callback) {
        // Null bitmaps are ignored, so a null put never clears an existing entry.
        if (obj != null) {
            BitmapCacheItem item = new BitmapCacheItem();
            item._bmp = obj;
            item._listener = new WeakReference<OnEntryRemovedListener>(callback);
            _memoryCache.put(key, item);
        }
    }
    
    public void putDisk(final String key, final Bitmap obj) {
        if (_diskCache != null && obj != null) {
            _diskCache.put(key, obj);
        }
    }

    /** Removes the specified entry from the cache
     * 
     * @param key the key identifying the bitmap
     * @return the old bitmap or null
     */
    public Bitmap remove(final String key) {
        BitmapCacheItem item =  _memoryCache.remove(key);
        return item != null ?  item._bmp : null;
    }
    
    public long size() {
        return _memoryCache.size();
    }
    
    public int getLimit() {
        return _nearLimit;
    }
}
