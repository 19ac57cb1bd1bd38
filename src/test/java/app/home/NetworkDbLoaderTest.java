/*
 * Tests NetworkDbLoader through a string subclass whose cache returns a preset value and whose
 * server call answers at once with "server". The listener records each delivered value and status,
 * so the tests can read how many calls arrived and which was last. The strategy decides whether a
 * first call from the cache reaches the listener.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The cache-then-server load that the home providers run. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDbLoaderTest {

    /**
     * Cached values never expire and only null counts as empty, so whether the cache is null alone
     * decides whether the server is asked.
     */
    private static class StringLoader extends NetworkDbLoader<String> {
        final String cached;
        /**
         * Records every value handed to saveToCache.
         */
        final List<String> saved = new ArrayList<>();

        StringLoader(LoadListener<String> listener, Strategy strategy, String cached) {
            super(listener, strategy);
            this.cached = cached;
        }

        @Override protected void fetchRemote(LoadListener<String> listener) {
            // Answers synchronously with status NETWORK and no exception.
            listener.onLoaded("server", LoadListener.LoadStatus.NETWORK, null);
        }
        @Override protected String loadFromCache() { return cached; }
        @Override protected void saveToCache(String value) { saved.add(value); }
        @Override protected boolean isEmpty(String value) { return value == null; }
        @Override protected boolean isExpired(String value) { return false; }
    }

    private final List<String> results = new ArrayList<>();
    private final List<LoadListener.LoadStatus> statuses = new ArrayList<>();
    private final LoadListener<String> listener = (data, status, exception) -> {
        results.add(data);
        statuses.add(status);
    };

    /**
     * start begins the load and get waits for it to finish. Idling the main looper then delivers
     * results posted there, so the lists are complete when the assertions run.
     */
    private void run(StringLoader loader) throws Exception {
        loader.start();
        loader.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptyCacheIsFollowedByTheServerResultWhichEndsTheLoad() throws Exception {
        // With a null cache, the first call reports the missing cache value and says more calls
        // follow; the server value then ends the load.
        run(new StringLoader(listener, Strategy.DISPATCH_ALL_CALLS_WITH_FILTER, null));
        assertEquals(2, results.size());
        assertTrue(statuses.get(0).hasMoreCalls());
        assertEquals("server", results.get(1));
        assertTrue(statuses.get(1).isLastCall());
    }

    @Test
    public void onlyTheLastCallReachesAListenerThatAsksForIt() throws Exception {
        run(new StringLoader(listener, Strategy.DISPATCH_ONLY_LAST_CALL, null));
        // With the same null cache, only the final server value is delivered.
        assertEquals(List.of("server"), results);
    }

    @Test
    public void freshCacheEndsTheLoadWithoutAServerCall() throws Exception {
        StringLoader loader = new StringLoader(listener, Strategy.DISPATCH_ALL_CALLS_WITH_FILTER, "stored");
        run(loader);
        assertEquals(List.of("stored"), results);
        // A non-null, unexpired cached value is the only call, and it says no more calls follow.
        assertFalse(statuses.get(0).hasMoreCalls());
    }
}
