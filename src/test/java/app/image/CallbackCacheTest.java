/*
 * Tests CallbackCache with a load subclass that counts progress and queued calls and appends
 * value/flags to each caller's list, so results can be read as strings. Callers ask by key, flags,
 * load and callback list, and notifyResult on the load answers the lists still waiting. The last
 * test runs a request and a competing result on separate threads, ordered by two latches.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cache that the catalog loaders share: callers waiting on one key start one load and are all
 * answered by it, a found value answers later cache reads at once, and a failed load is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackCacheTest {

    /** A load that counts its starts; the test plays the source's answer through notifyResult. */
    private static class CountingLoad extends CallbackCache<List<String>, String>.RequestCallback {
        /**
         * Incremented on each onProgress call; the tests use it as the number of loads the cache
         * started.
         */
        int progress;
        /**
         * Incremented on each onQueued call.
         */
        int queued;

        CountingLoad(CallbackCache<List<String>, String> cache, String key, int flags) {
            // RequestCallback is an inner class of the generic CallbackCache, so its constructor
            // is called on the cache instance with the key and flags.
            cache.super(key, flags);
        }

        @Override
        public void onResult(List<String> callback, String value, int flags, ConnectionError error) {
            // Appends value/flags, so value Daily with flags 1 reads as Daily/1 and a null value
            // as null/1.
            callback.add(value + "/" + flags);
        }

        @Override
        public void onProgress(int flags) {
            progress++;
        }

        @Override
        public void onQueued(int flags) {
            queued++;
        }
    }

    @Test
    public void waitingCallersShareOneLoadAndAFoundValueIsCached() {
        CallbackCache<List<String>, String> cache = new CallbackCache<>();
        CountingLoad load = new CountingLoad(cache, "title", 1);
        // callbacks are told apart by equals, so each caller's list carries its own name
        List<String> first = new ArrayList<>(Arrays.asList("first"));
        List<String> second = new ArrayList<>(Arrays.asList("second"));

        // Two callers on the same key and flags start a single load, as the progress count of 1
        // shows.
        cache.request("title", 1, load, first);
        cache.request("title", 1, load, second);
        assertEquals(1, load.progress);

        // One result answers both waiting lists.
        load.notifyResult("Daily", 1, ConnectionError.NO_ERROR);
        assertEquals("[first, Daily/1]", first.toString());
        assertEquals("[second, Daily/1]", second.toString());

        List<String> later = new ArrayList<>();
        // A later request with the same flags is answered at once from the cache, with no new load
        // started.
        cache.request("title", 1, load, later);
        assertEquals("[Daily/1]", later.toString());
        assertEquals(1, load.progress);
    }

    @Test
    public void aFailedLoadIsNotCachedAndAFullRequestIsQueuedOnce() {
        CallbackCache<List<String>, String> cache = new CallbackCache<>();
        CountingLoad load = new CountingLoad(cache, "title", 1);
        List<String> waiting = new ArrayList<>();

        cache.request("title", 1, load, waiting);
        // The failed load with a null value still answers the waiting caller, but nothing is kept,
        // so the next request starts a second load.
        load.notifyResult(null, 1, new ConnectionError(ConnectionError.ConnectionErrorType.NoConnectionError, "offline"));
        assertEquals("[null/1]", waiting.toString());
        cache.request("title", 1, load, new ArrayList<String>());
        assertEquals(2, load.progress);

        List<String> full = new ArrayList<>();
        // The same list asks twice with flags 2, which gives one onQueued call; the result then
        // reaches that list only once.
        cache.request("title", 2, load, full);
        cache.request("title", 2, load, full);
        assertEquals(1, load.queued);
        load.notifyResult("Daily", 2, ConnectionError.NO_ERROR);
        assertEquals("[Daily/2]", full.toString());
    }

    @Test
    public void aRequestStartingWhileAnotherLoadOfItsKeyEndsIsAnswered() throws Exception {
        CallbackCache<List<String>, String> cache = new CallbackCache<>();
        // a load that is not told of a missing value (0x100) and ends on another thread
        CountingLoad missing = new CountingLoad(cache, "title", 0x101);
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        // Inside onProgress this load signals that it has started, waits up to a second for the
        // other thread's failed result, then delivers Daily itself.
        CountingLoad slow = new CountingLoad(cache, "title", 1) {
            @Override
            public void onProgress(int flags) {
                loading.countDown();
                try {
                    ended.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                notifyResult("Daily", flags, ConnectionError.NO_ERROR);
            }
        };
        List<String> waiting = new ArrayList<>();

        // The request runs on its own thread because onProgress blocks it until the failed result
        // has been sent.
        Thread request = new Thread(() -> cache.request("title", 1, slow, waiting));
        request.start();
        loading.await();
        Thread end = new Thread(() -> {
            // A failed result for the same key arrives from another thread while the slow load is
            // still running.
            missing.notifyResult(null, 1, new ConnectionError(ConnectionError.ConnectionErrorType.NoConnectionError, "offline"));
            ended.countDown();
        });
        end.start();
        request.join();
        end.join();

        // The waiting list received only the slow load's value, once; the null from the failed
        // load never reached it.
        assertEquals("[Daily/1]", waiting.toString());
    }
}
