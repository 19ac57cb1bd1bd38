package session;

import android.os.Process;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

import app.account.LoginManager;
import app.callback2.ResultCallback;
import request.DeliverableRequest;

/**
 * Class that handle session aspect of the request.
 * Requests that need to be processed only with a session will prevent incoming requests, open and request a new session
 * and resubmit them once the session is opened.
 */
public class SessionDispatcher extends Thread {

    /** The queue of request coming in for reading */
    private final BlockingQueue<Request<?>> requestQueue;

    /** The queue of request to dispatch */
    private final BlockingQueue<Request<?>> dispatchQueue;

    /** Manager for session handling */
    private final LoginManager sessionManager;

    /** List of current postponed requests */
    private final Queue<DeliverableRequest<?, ?>> pendingRequests =
            new LinkedList<>();

    /** Object used to synchronize session checks */
    private final Object lock = new Object();

    /** Boolean indicating if we already inited a session */
    private boolean sessionOpening = false;

    /** Used to tell the dispatcher to die */
    private volatile boolean quit = false;

    /**
     * Creates a new session dispatcher.
     * @param requestQueue Queue of incoming requests
     * @param dispatchQueue queue to post results to
     * @param sessionManager manager for session handling
     */
    public SessionDispatcher(BlockingQueue<Request<?>> requestQueue, BlockingQueue<Request<?>> dispatchQueue,
                             LoginManager sessionManager) {
        this.requestQueue = requestQueue;
        this.dispatchQueue = dispatchQueue;
        this.sessionManager = sessionManager;
    }

    /**
     * Informs the thread that canceled requests must be discarded.
     * @param request Request to discard
     */
    private void discardCanceled(Request<?> request) {
        // Canceled requests are still put on the dispatch queue with a marker rather than dropped,
        // so the next stage can finish them; an interrupt while putting loses the request.
        request.addMarker("session-discard-canceled");
        try {
            dispatchQueue.put(request);
        }
        catch (InterruptedException ignored) { }
    }

    /**
     * Method to be called when a session has been initiated to dispatch pending requests.
     * @param error an error if the session could not start
     */
    private void onSessionResult(ConnectionError error) {
        // A failed session still releases every pending request below, so waiting requests are
        // never held forever; the next stage sees them without a session.
        if (!ConnectionError.isSuccess(error)) {
            if (VolleyLog.DEBUG) Log.e("SessionDispatcher",
                    "Error while opening session: " + error.getType());
        }
        // Runs on whatever thread the login callback uses, so the flag and pending list are only
        // touched under the lock shared with run().
        synchronized (lock) {
            // Cleared before the pending requests are released, so a later request that finds no
            // session starts a new authentication instead of waiting on one that has ended.
            sessionOpening = false;
            for (DeliverableRequest<?, ?> pendingRequest : pendingRequests) {
                dispatchAfterSession(pendingRequest);
            }
            // Cleared after the whole loop, while the lock is held, so no request added during the
            // loop is lost or dispatched twice.
            pendingRequests.clear();
        }
    }

    /**
     * Dispatch a single request to network thread immediately
     * @param request Request to dispatch
     */
    private void dispatch(final DeliverableRequest<?, ?> request) {
        // Verifying if request has been already delivered or not
        if (!request.isDelivered()) {
            // Deliver happens at most once per request, even when it reaches this method again.
            request.deliver();
        }
        try {
            dispatchQueue.put(request);
        }
        catch (InterruptedException ignored) { }
    }

    /**
     * Dispatch a single request when a session return
     * @param request Request to dispatch
     */
    private void dispatchAfterSession(DeliverableRequest<?, ?> request) {
        // A request canceled while it waited for the session is discarded, not sent.
        if (request.isCanceled()) {
            discardCanceled(request);
        } else {
            // We have a session, can proceed to dispatch
            request.addMarker("session-open-completed");
            dispatch(request);
        }
    }

    /**
     * Shutdown called
     */
    public void quit() {
        quit = true;
        // The interrupt wakes a blocked take(); the quit flag must be set first so the loop
        // returns instead of continuing.
        interrupt();
    }

    /**
     * Execution loop
     */
    @Override
    public void run() {
        // Background priority keeps this loop from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // Get a request from requestQueue
                final Request<?> request = requestQueue.take();
                request.addMarker("session-queue-take");

                // If the request has been canceled, don't bother dispatching it.
                if (request.isCanceled()) {
                    discardCanceled(request);
                    continue;
                }

                // If it isn't a deliverable request, we won't check the session
                if (!(request instanceof DeliverableRequest)) {
                    request.addMarker("session-common-request");
                    // Plain Volley requests skip the session check and the deliver step entirely.
                    dispatchQueue.put(request);
                    continue;
                }

                // Otherwise we get the deliverable request
                final DeliverableRequest<?, ?> deliverableRequest = (DeliverableRequest<?, ?>)request;

                // If it doesn't need a session we dispatch it as it is
                if (!deliverableRequest.isSessionRequired()) {
                    request.addMarker("session-not-required");
                    dispatch(deliverableRequest);
                    continue;
                }

                // With a session already open the request goes out at once and never enters the
                // pending list.
                if (sessionManager.isLoggedIn()) {
                    // We already have a session token already set, we can dispatch it directly
                    request.addMarker("session-already-open (" + sessionManager.getSessionToken() + ")");
                    dispatch(deliverableRequest);
                } else {
                    // We don't have a session token, so let join the pending response queue
                    // while we handle the session opening

                    synchronized (lock) {
                        // Only the first request seen without a session starts authentication;
                        // later ones just wait in the pending list until the same result releases
                        // them.
                        if (!sessionOpening) {
                            // We request a session if we don't have one
                            sessionOpening = true;
                            // If authenticate answers synchronously on this thread,
                            // onSessionResult re-enters the lock it already holds, which Java
                            // allows, and it runs before the request below is added, so that
                            // request stays pending until another session result.
                            sessionManager.authenticate(new ResultCallback<Void>() {
                                @Override
                                public void onResult(Void result, int id, ConnectionError error) {
                                    onSessionResult(error);
                                }
                            });
                        }

                        // Then we add the request to the pending list...
                        pendingRequests.add(deliverableRequest);
                        request.addMarker("session-postponed");
                    }
                }

            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    // An interrupt without quit set is ignored and the loop keeps taking requests.
                    return;
                }
                continue;
            }
        }
    }
}
