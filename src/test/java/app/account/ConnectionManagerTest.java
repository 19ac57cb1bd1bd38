/*
 * Checks ConnectionManager.enqueue with a JSON search request whose parameters come from a
 * counting ResultSource. The first test shows the source is asked exactly once and that its query
 * string is appended to the request URL. The second opens a session on the shared manager and
 * checks that a session-bound request still goes out and keeps its priority. Both tests wait on
 * the delivered flag that the session dispatcher sets.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import request.CacheableRequest;
import request.DeliverableRequest;
import request.JsonObjectRequest;
import request.JsonRequest;

/**
 * Requests go out through the app's own queue, whose session dispatcher builds each request's
 * parameters before it goes on to Volley.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Before
    public void setUp() {
        // A device always has an ANDROID_ID, from which the app's device id is made.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * built is a one-element array so the anonymous source can count its calls; each getResult
     * adds one, and the first test expects exactly 1.
     */
    private static JsonObjectRequest searchRequest(final int[] built) {
        DeliverableRequest.ResultSource<JsonRequest.Payload> source = new DeliverableRequest.ResultSource<JsonRequest.Payload>() {
            @Override
            public JsonRequest.Payload getResult() {
                built[0]++;
                return new JsonRequest.Payload("?token=abc", null);
            }
        };
        return new JsonObjectRequest(Request.Method.GET, "http://localhost:9/search", source,
                new CacheableRequest.ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(int flags, JSONObject response) {
                    }
                }, new CacheableRequest.ErrorListener() {
                    @Override
                    public void onError(int flags, VolleyError error) {
                    }
                });
    }

    /** The session dispatcher delivers on its own thread. */
    private static void awaitDelivery(DeliverableRequest<?, ?> request) throws InterruptedException {
        // Polling stops at delivery or after five seconds; a timeout returns quietly, and the
        // isDelivered assertion then fails.
        long end = System.currentTimeMillis() + 5000;
        while (!request.isDelivered() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void enqueueBuildsTheParametersOnceBeforeTheRequestGoesOut() throws InterruptedException {
        ConnectionManager manager = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
        int[] built = {0};
        JsonObjectRequest request = searchRequest(built);
        assertFalse(request.isDelivered());

        manager.enqueue(request);
        awaitDelivery(request);
        request.cancel();

        assertTrue(request.isDelivered());
        assertEquals(1, built[0]);
        assertEquals("http://localhost:9/search?token=abc", request.getUrl());
    }

    @Test
    public void aRequestThatNeedsASessionGoesOutAtOnceWhenOneIsOpen() throws InterruptedException {
        ConnectionManager manager = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
        // getInstance gives the shared manager, so the token set here is seen by enqueue and must
        // be restored in finally so it does not reach other tests.
        manager.getUserData().setSessionToken("session");
        try {
            int[] built = {0};
            JsonObjectRequest request = searchRequest(built);
            request.setSessionRequired(true);
            // Priority 2 is expected to read back as Volley's HIGH, whose ordinal in
            // Request.Priority (LOW, NORMAL, HIGH, IMMEDIATE) is 2.
            request.setPriority(2);

            manager.enqueue(request);
            awaitDelivery(request);
            request.cancel();

            assertTrue(request.isDelivered());
            assertEquals(Request.Priority.HIGH, request.getPriority());
        } finally {
            manager.getUserData().setSessionToken("");
        }
    }
}
