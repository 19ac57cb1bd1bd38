package com.ralvavan.utils.cache;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheService<K, T> {
    private static final long KIOSK_KIT_DEFAULT_TTL = 600000; //  10 min in milliseconds
    private static final int KIOSK_KIT_DEFAULT_MAX_ITEMS = 15;

    /**
     * The timestamp is fixed at insertion and never refreshed by reads, so the ttl counts from the
     * put.
     */
    class CacheObject {
        final long _lastAccessed = System.currentTimeMillis();

        private final T _value;

        CacheObject(T value) {
            _value = value;
        }
    }

    private final long _ttl;
    private final LruCache<K, CacheObject> _lruCache;

    /**
     * Constructor {@link CacheService}
     * 
     * @param maxItems - Max items in cache (Default is 15) <br>
     *        Note : This value give the max number of item we can have in our cache, by default 15 elementes.
     * @param ttl - The time to live (in milliseconds) is the maximum time of life before that we can consider that a cache object is too old. Creation time in initial time.
     */
    public CacheService(int maxItems, long ttl) {
        _ttl = ttl;
        // LruCache counts entries here, one per item, so maxItems is an item count.
        _lruCache = new LruCache<K, CacheObject>(maxItems);
    }

    /**
     * Constructor {@link CacheService}
     * 
     * @param maxItems - Max items in cache (Default is 15) <br>
     *        Note : This value give the max number of item we can have in our cache, by default 15 elementes.
     */
    public CacheService(int maxItems) {
        this(maxItems, KIOSK_KIT_DEFAULT_TTL);
    }

    /**
     * Constructor {@link CacheService} <br>
     * Note : The num to to keep items is set to 15, and the time to live is the KIOSK_KIT_DEFAULT_TTL value (10min)
     */
    public CacheService() {
        this(KIOSK_KIT_DEFAULT_MAX_ITEMS, KIOSK_KIT_DEFAULT_TTL);
    }

    /**
     * Constructor {@link CacheService}
     * 
     * @param ttl - The time to live (in milliseconds) is the maximum time of life before that we can consider that a cache object is too old. Creation time in initial time.<br>
     * @param lruCache - The LRUCache that we will use in object. The max item number can depend of the type of object you put in cache.
     */
    CacheService(long ttl, LruCache<K, CacheObject> lruCache) {
        _ttl = ttl;
        _lruCache = lruCache;
    }

    /**
     * Empty cache of CacheService.<br>
     * The LruCache object clear with evicted all items in cache. (Items in cache are forces to be eviceted)
     * 
     * @see LruCache#evictAll()
     */
    public void clear() {
        _lruCache.evictAll();
    }

    /**
     * Give the value link with a key passed as parameter.
     * 
     * @param key - The key value used to store element. This value have to be the same class type as the key define in CacheService Generic parameter K.
     * @return Return the value finded or null if the value can't be finding in cache, if key don't exist or if value is too old.
     */
    public T get(K key) {
        // Try to find the CacheOject finded in cache with the key, if cant find object return null. (Also return null if CarObject is null)
        final CacheObject out = _lruCache.get(key);
        if (out == null) {
            return null;
        }

        // if out is not null, we want to check if the object current time and last access time is more sooner than Time to live
        // if the time is sooner type to live, we must remove the item from cache.
        final long curTime = System.currentTimeMillis();
        // A ttl of zero or less disables expiry in get; e.g. ttl 600000 and insertion at t=0
        // expires for reads after t=600000.
        if (_ttl > 0 && curTime > (_ttl + out._lastAccessed)) {
            _lruCache.remove(key);

            // Finaly, return null cause the object is not up to date and have been removed from cache.
            return null;
        }

        // Return the value stored in CacheObject _value parameter.
        // Its the value we have passed in put method.
        return out._value;
    }

    /**
     * 
     * @return Map of items presents in CacheService.(key / value)
     */
    public Map<K, T> getAll() {
        Map<K, T> res = new HashMap<K, T>();
        // Iterates a snapshot copy, so expired entries are returned too.
        for (Map.Entry<K, CacheObject> item : _lruCache.snapshot().entrySet()) {
            res.put(item.getKey(), item.getValue()._value);
        }
        return res;
    }

    /**
     * Return the value link with a key passed as parameter. (Like get) AND remove the item from cache for further pooling.
     * 
     * @param key - The key value used to store element. This value have to be the same class type as the key define in CacheService Generic parameter K.
     * @return Return the value finded or null if the value can't be finding in cache, if key don't exist or if value is too old.
     */
    public T pool(K key) {
        // Try to find the CacheOject finded in cache with the key, if cant find object return null. (Also return null if CarObject is null)
        CacheObject out = _lruCache.get(key);
        if (out == null) {
            return null;
        }

        // The item is always removed from cache; null is returned if it is older than the time to live.
        long curTime = System.currentTimeMillis();

        _lruCache.remove(key);

        // As in get, a ttl of zero or less is treated as infinite here, so such an entry
        // is always returned.
        if (_ttl > 0 && curTime > _ttl + out._lastAccessed) {
            return null;
        }

        // Return the value stored in CacheObject _value parameter.
        // Its the value we have passed in put method.
        return out._value;
    }

    /**
     * Remove the value link with a key passed as parameter.
     * 
     * @param key - The key value used to store element. This value have to be the same class type as the key define in CacheService Generic parameter K.
     * @return key value removed
     */
    public T removeKey(K key) {
        CacheObject tmp = _lruCache.remove(key);
        return tmp != null ? tmp._value : null;
    }

    /**
     * @return number of items.
     */
    public int size() {
        return _lruCache.size();
    }

    public boolean removeValue(T value) {
        Map<K, CacheObject> snapshot = _lruCache.snapshot();
        List<Object> indexesToRemove = new ArrayList<Object>();
        for (Map.Entry<K, CacheObject> item : snapshot.entrySet()) {
            // Stored values must be non-null, as equals is called on them; every key mapping to an
            // equal value is removed.
            if (item.getValue()._value.equals(value)) {
                indexesToRemove.add(item.getKey());
            }
        }
        if (!indexesToRemove.isEmpty()) {
            for (Object key : indexesToRemove) {
                _lruCache.remove((K) key);
            }
            return true;
        }
        return false;
    }
    /**
     * @param item - key link to the value
     * @param value - The value we want to add to cache
     */
    public void put(K item, T value) {
        // A put on an existing key replaces the entry and restarts its ttl.
        _lruCache.put(item, new CacheObject(value));
    }

}
