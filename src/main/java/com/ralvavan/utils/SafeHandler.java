/*
 * Runs work on the Android main thread from any thread through one shared instance obtained with
 * getInstance. Calls made on the main thread run the runnable inline, and calls from other threads
 * post it to a main-looper handler. That handler is created lazily in _handler and reused. The
 * waiting variants block the caller on a WaitRunnable monitor until the task has finished.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler {

    private static final String LOG_TAG = "SafeHandler";

    private static class SafeHandlerHolder {
        private static final SafeHandler sInstance = new SafeHandler();
    }

    /**
     * Main-looper handler built on the first off-main-thread post or postAndWait call; it stays
     * null until then, so removeCallbacks does nothing before that.
     */
    private Handler _handler;

    /**
     * Binds to the calling thread's looper, falling back to the main looper on threads that have
     * none, such as plain worker threads.
     */
    public Handler createHandler() {
        Looper s = Looper.myLooper();
        if (s == null)
            s = Looper.getMainLooper();
        return new Handler(s);
    }

    public synchronized void post(Runnable runnable) {
        // On the main thread the runnable executes synchronously before post returns; on any other
        // thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (_handler == null) {
                _handler = createUIHandler();
            }
            _handler.post(runnable);
        }
    }

    /**
     * Runs the runnable on the main thread through the shared handler and blocks until it is done.
     *
     * @param runnable The task to run.
     */
    public void postAndWait(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            WaitRunnable waitRunnable = new WaitRunnable(runnable);
            try {
                if (_handler == null) {
                    _handler = createUIHandler();
                }
                _handler.post(waitRunnable);

                synchronized (waitRunnable) {
                    // The loop re-checks the flag so a spurious wakeup cannot return early, and
                    // the flag is set under this same monitor, so a task that finishes before
                    // wait() is called is still seen.
                    while (!waitRunnable.isDone()) {
                        waitRunnable.wait();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, so the method returns while the runnable may
                // still be queued or running.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Runs the runnable on the main thread through a new main-thread handler and blocks until it is done.
     *
     * @param runnable The task to run.
     */
    public void postAndWaitInUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            WaitRunnable waitRunnable = new WaitRunnable(runnable);
            try {
                // A fresh handler is used on each call instead of _handler, so removeCallbacks
                // cannot cancel runnables posted here.
                Handler handler = createUIHandler();
                handler.post(waitRunnable);
                synchronized (waitRunnable) {
                    while (!waitRunnable.isDone()) {
                        waitRunnable.wait();
                    }
                }
            } catch (InterruptedException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    public void removeCallbacks(Runnable runnable) {
        if (null != _handler) {
            _handler.removeCallbacks(runnable);
        }
    }

    private SafeHandler() {
        super();
    }

    public static SafeHandler getInstance() {
        return SafeHandlerHolder.sInstance;
    }

    public Handler createUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static class WaitRunnable implements Runnable {
        final Runnable _process;
        boolean _done;

        WaitRunnable(Runnable process) {
            super();
            _process = process;
        }

        @Override
        public void run() {
            try {
                _process.run();
            } catch (Exception e) {
                // The task's exception is logged here rather than thrown into the main looper, and
                // the finally block marks completion either way so the waiting thread wakes.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            } finally {
                synchronized (this) {
                    _done = true;
                    notifyAll();
                }
            }
        }

        boolean isDone() {
            return _done;
        }
    }
}
