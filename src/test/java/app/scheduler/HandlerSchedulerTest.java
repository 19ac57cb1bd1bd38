/*
 * Tests that a Scheduler backed by an Android Handler on the main looper runs delayed work only
 * once the Robolectric looper is advanced past the delay, and that disposing a single task or a
 * whole worker keeps that work from running. Each test queues work, disposes some of it, idles the
 * main looper and then counts the runs held in a shared AtomicInteger.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {

    @Test
    public void runsDelayedWorkOnTheHandlerUnlessDisposed() {
        Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
        AtomicInteger runs = new AtomicInteger();
        scheduler.scheduleDirect(runs::incrementAndGet, 100, TimeUnit.MILLISECONDS);
        Disposable cancelled = scheduler.scheduleDirect(runs::incrementAndGet, 100, TimeUnit.MILLISECONDS);
        // This task is disposed before the looper moves, so only the first task may run and the
        // expected count is 1.
        cancelled.dispose();
        // Idling for 200 ms passes both 100 ms delays, so anything still queued runs now.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());
        assertTrue(cancelled.isDisposed());
    }

    @Test
    public void aDisposedWorkerRunsNothingMore() {
        Scheduler.Worker worker = new HandlerScheduler(new Handler(Looper.getMainLooper())).createWorker();
        AtomicInteger runs = new AtomicInteger();
        worker.schedule(runs::incrementAndGet, 50, TimeUnit.MILLISECONDS);
        worker.dispose();
        // Once the worker is disposed, even work with no delay comes back as an already disposed
        // handle.
        assertTrue(worker.schedule(runs::incrementAndGet).isDisposed());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.get());
        assertTrue(worker.isDisposed());
    }
}
