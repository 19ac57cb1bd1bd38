/*
 * Runs an HttpRequest on a separate worker thread and waits for it no longer than a given time, so
 * the caller can give up on a slow request or cancel it from another thread. State shared between
 * the caller, the worker and cancel is guarded by lock. The worker hands its result or exception
 * back through fields, which the CountDownLatch makes visible to the waiting caller.
 */
package io.repro.android.net.http;

import io.repro.android.ReproLogger;
import io.repro.android.net.response.HttpResponse2;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TimedRequest {
    /**
     * Extends IOException, so callers that catch IOException also catch it unless they catch this
     * type first.
     */
    public static class RequestTimeoutException extends IOException {
        public RequestTimeoutException(String message) {
            super(message);
        }
    }

    private final Object lock = new Object();
    private boolean cancelled = false;
    private Thread requestThread;
    private Thread workerThread;

    private boolean inFlight = false;
    private IOException ioError = null;
    private IllegalStateException stateError = null;
    private HttpResponse2 response = null;

    /**
     * Called with lock held from cancel. Interrupts both the waiting caller, which wakes
     * latch.await, and the worker, whose HttpRequest checks its interrupt flag. Does nothing when
     * no request is in flight.
     */
    private void interruptWorkers() {
        synchronized (lock) {
            if (inFlight) {
                try {
                    if (requestThread != null) {
                        requestThread.interrupt();
                    }
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                } catch (SecurityException e) {
                    ReproLogger.debug("security exception caught during interrupt", e);
                }
            }
        }
    }

    /**
     * Returns null if cancelled before or during the wait. Throws RequestTimeoutException when the
     * latch does not reach zero within timeoutMillis, and rethrows the worker's IOException or
     * IllegalStateException. Otherwise it returns the worker's response, which may itself be null.
     */
    public HttpResponse2 performRequest(final HttpRequest request, long timeoutMillis) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);

        boolean done = false;
        synchronized (lock) {
            if (isCancelled()) {
                return null;
            }

            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        response = request.execute();
                    } catch (IOException ex) {
                        ioError = ex;
                    } catch (IllegalStateException ex) {
                        stateError = ex;
                    } finally {
                        latch.countDown();
                    }
                }
            }, "io.repro.android.message.data.ResponsiveURLRequest");
            workerThread.start();
            // Recorded under the lock together with inFlight, so a concurrent cancel can interrupt
            // this waiting thread.
            requestThread = Thread.currentThread();
            inFlight = true;
        }

        try {
            done = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            ReproLogger.debug("Latch waiting for performRequestSynced has been interrupted", ex);
        } finally {
            synchronized (lock) {
                // Clear interrupted flag here so that an interrupted
                // exception is not thrown from later blocking methods
                // calls unexpectedly.
                Thread.interrupted();
                // After this, cancel interrupts nothing. A worker still running after a timeout
                // keeps going but is no longer tracked.
                inFlight = false;
                requestThread = null;
                workerThread = null;
            }
        }

        // Checked before the timeout, so a cancel that interrupted the wait returns null instead
        // of raising a timeout exception.
        if (isCancelled()) {
            return null;
        }

        if (!done) {
            throw new RequestTimeoutException("performRequestSynced has exceeded the timeout");
        }

        if (ioError != null) {
            throw ioError;
        }

        if (stateError != null) {
            throw stateError;
        }

        return response;
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            interruptWorkers();
        }
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }
}
