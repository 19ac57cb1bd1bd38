package session;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.account.LoginManager;

/**
 * The app's own request queue.
 * Requests first pass a SessionDispatcher, which builds their parameters and, for those that need
 * a session, has the LoginManager open one; then they go on through Volley's cache and network
 * dispatchers.
 */
public class SessionRequestQueue extends RequestQueue {

    private final LoginManager loginManager;
    private final BlockingQueue<Request<?>> sessionQueue = new LinkedBlockingQueue<>();
    private SessionDispatcher sessionDispatcher;

    public SessionRequestQueue(LoginManager loginManager, Cache cache, Network network) {
        super(cache, network);
        this.loginManager = loginManager;
    }

    @Override
    public void start() {
        super.start();
        // What the session dispatcher releases is queued in Volley's own way.
        BlockingQueue<Request<?>> volleyQueue = new LinkedBlockingQueue<Request<?>>() {
            @Override
            public void put(Request<?> request) {
                SessionRequestQueue.super.add(request);
            }
        };
        sessionDispatcher = new SessionDispatcher(sessionQueue, volleyQueue, loginManager);
        sessionDispatcher.start();
    }

    @Override
    public void stop() {
        if (sessionDispatcher != null) {
            sessionDispatcher.quit();
            sessionDispatcher = null;
        }
        super.stop();
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        sessionQueue.add(request);
        return request;
    }
}
