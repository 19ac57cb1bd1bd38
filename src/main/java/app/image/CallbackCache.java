/*
 * Caches loaded values by string key and merges concurrent requests for the same key. request
 * serves a cached value when it can; otherwise it parks the caller's callback in a per-key pending
 * list and tells the RequestCallback only for the first waiter. A RequestCallback built for that
 * key later passes the loaded value to notifyResult, which caches it, replays it to every parked
 * callback and clears the list. Flag bits 1 and 2 select two independent tracks, each with its own
 * keys, callback lists and lock.
 */
package app.image;

import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackCache<CallbackType, CacheType> {
    /**
     * Tracks which keys count as fresh. In this class a key is added only after an error-free
     * bit-2 result, and removed when request finds its entry stale.
     */
    private final CacheRequestTimer<String> timer = new CacheRequestTimer<>();

    private Map<String, CacheType> cache;
    private Map<String, CopyOnWriteArrayList<CallbackType>> pendingCallbacks;
    private Map<String, CopyOnWriteArrayList<CallbackType>> pendingFullCallbacks;

    /**
     * Keys with a bit-1 load in progress; the list also serves as the lock for that track's
     * pending state.
     */
    private final List<String> pendingKeys = new ArrayList<>();
    /**
     * Keys with a bit-2 load in progress. request also reads it so that a full request on a fresh
     * entry stays alive while one is already pending.
     */
    private final List<String> pendingForcedKeys = new ArrayList<>();

    public CallbackCache() {
        cache = new HashMap<>();
        pendingCallbacks = new HashMap<>();
        pendingFullCallbacks = new HashMap<>();
    }

    /**
     * Creates the list on first use and skips a callback already present by equals, so a repeated
     * request causes no duplicate delivery. Both callers hold the matching track's lock.
     */
    private void addCallback(Map<String, CopyOnWriteArrayList<CallbackType>> callbackMap, String key, CallbackType callback) {
        CopyOnWriteArrayList<CallbackType> callbackList = callbackMap.get(key);
        if (callbackList == null) {
            callbackList = new CopyOnWriteArrayList<>();
            callbackMap.put(key, callbackList);
        }
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    /**
     * Clears only the cached values; pending callbacks and the timer keep their state.
     */
    public void reset() {
        clearCache();
        clearCacheEntries();
    }

    /**
     * Bit 0x2000 stops a missing entry from being queued on the bit-1 track, and 0x800 suppresses
     * delivery of a stale entry. Example: flags 3 with a fresh entry, no 0x1000 and no pending
     * full load give one onResult with result flags 1 and nothing queued. Flags 0x1003 give result
     * flags 0x10001 and also queue the full request.
     */
    public void request(String key, int flags, final RequestCallback callback, CallbackType actualCallback) {
        boolean cacheOnly = (flags & 1) > 0;
        boolean fullCacheOnly = (flags & 2) > 0;
        boolean noCallback = (flags & 0x2000) > 0;
        if (cacheOnly) {
            int cacheOnlyFlags = (fullCacheOnly ? 0x10000 : 0) | 1;
            CacheType cachedEntry = cache.get(key);
            if (cachedEntry != null) {
                if (timer.isUpToDate(key)) {
                    // An up-to-date entry only keeps the full request when it is forced (0x1000) or already pending.
                    if (fullCacheOnly) {
                        fullCacheOnly = (flags & 0x1000) > 0 || pendingForcedKeys.contains(key);
                    }
                    callback.onResult(actualCallback, cachedEntry, (fullCacheOnly ? 0x10000 : 0) | 1, ConnectionError.NO_ERROR);
                } else {
                    // The entry is outdated: drop its timer, and still deliver it unless flag 0x800 is set.
                    timer.remove(key);
                    if ((flags & 0x800) == 0) {
                        callback.onResult(actualCallback, cachedEntry, cacheOnlyFlags, ConnectionError.NO_ERROR);
                    }
                }
            } else if (!noCallback) {
                synchronized (pendingKeys) {
                    // Only the first waiter triggers onProgress, so each pending load reports
                    // progress once.
                    boolean notifyProgress = !pendingKeys.contains(key);
                    addCallback(pendingCallbacks, key, actualCallback);
                    if (notifyProgress) {
                        pendingKeys.add(key);
                        callback.onProgress(cacheOnlyFlags);
                    }
                }
            }
        }

        // Runs even when bit 1 is clear. A stale or missing entry leaves the value as requested;
        // only the fresh-entry check above can clear it.
        if (fullCacheOnly) {
            synchronized (pendingForcedKeys) {
                boolean notifyProgress = !pendingForcedKeys.contains(key);
                addCallback(pendingFullCallbacks, key, actualCallback);
                if (notifyProgress) {
                    pendingForcedKeys.add(key);
                    callback.onQueued(2);
                }
            }
        }
    }

    public void clearCache() {
        cache.clear();
    }

    public void clearCacheEntries() {
        cache.clear();
    }

    /**
     * Inner class bound to one cache instance, whose cache and timer it writes. Its flags are
     * fixed at construction and are separate from the flags passed to request.
     */
    public abstract class RequestCallback {
        String key;
        int flags;

        public RequestCallback(String key, int flags) {
            this.key = key;
            this.flags = flags;
        }

        /**
         * Bits 1 and 2 of internalResultFlags choose which track or tracks to settle; a value with
         * both bits delivers the same title to both lists. A non-null title is cached only when
         * the error type is NoError, so a failure leaves the existing entry untouched.
         */
        public final void notifyResult(CacheType title, int internalResultFlags, ConnectionError error) {
            boolean found = title != null;
            if (found && error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                cache.put(key, title);
            }
            if ((internalResultFlags & 1) > 0) {
                // By default, callbacks are notified. But when data is not found and callback entry flags contain
                // 0x100, callbacks are not notified.
                // Simply ignore remote result in that case, and clean pendingCallbacks list in any case (any remote result or failure).
                synchronized (pendingKeys) {
                    if (found || (flags & 0x100) == 0) {
                        CopyOnWriteArrayList<CallbackType> callbacks = pendingCallbacks.get(key);
                        if (callbacks != null) {
                            for (CallbackType callback : callbacks) {
                                onResult(callback, title, internalResultFlags, error);
                            }
                        }
                    }

                    // The removals share the lock with the notification, so a request on another
                    // thread either joins before the callbacks are told or starts a new load after.
                    pendingKeys.remove(key);
                    pendingCallbacks.remove(key);
                }
            }
            if ((internalResultFlags & 2) > 0) {
                synchronized (pendingForcedKeys) {
                    CopyOnWriteArrayList<CallbackType> callbacks = pendingFullCallbacks.get(key);
                    if (callbacks != null) {
                        for (CallbackType callback : callbacks) {
                            onResult(callback, title, internalResultFlags, error);
                        }
                    }

                    pendingForcedKeys.remove(key);
                    pendingFullCallbacks.remove(key);

                    // A failed full load does not mark the key fresh, so the next request still
                    // treats the entry as stale.
                    if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                        timer.add(key);
                    }
                }
            }
        }

        /**
         * Called from notifyResult under the track's lock, and directly from request for cache
         * hits.
         */
        public abstract void onResult(CallbackType callback, CacheType title, int internalResultFlags, ConnectionError error);

        public abstract void onProgress(int internalResultFlags);

        public abstract void onQueued(int flags);
    }
}
