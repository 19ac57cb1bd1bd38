/*
 * Passes scheduler creation and scheduler instances through optional static hooks. initScheduler
 * calls the Callable itself when no init hook is set and otherwise hands the Callable to the hook;
 * decorateScheduler returns its argument unchanged or what the scheduler hook maps it to.
 * Throwables from these calls are rethrown through ExceptionWrapper.wrap.
 */
package rx.scheduler.hook;

import functions.LayoutElementItem;

import exceptions.ExceptionWrapper;

import io.reactivex.Scheduler;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Turn {@link Scheduler}s into different objects via hooks.
 */
public final class SchedulerHooks {
    /**
     * Volatile so a hook set on one thread is seen by others; each method reads it once into a
     * local so the null check and the call use the same value.
     */
    private static volatile LayoutElementItem<Callable<Scheduler>, Scheduler> initHook;

    private static volatile LayoutElementItem<Scheduler, Scheduler> schedulerHook;

    public static Scheduler initScheduler(Callable<Scheduler> scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        LayoutElementItem<Callable<Scheduler>, Scheduler> f = initHook;
        if (f == null) {
            return callInitScheduler(scheduler);
        }
        return applyInitHook(f, scheduler);
    }

    /**
     * A null result throws inside the try, so it too leaves through ExceptionWrapper.wrap.
     */
    static Scheduler callInitScheduler(Callable<Scheduler> scheduler) {
        try {
            Scheduler h = scheduler.call();
            if (h == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return h;
        } catch (Throwable ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        LayoutElementItem<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        return applyHook(f, scheduler);
    }

    static Scheduler applyInitHook(
            LayoutElementItem<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> t) {
        // The hook receives the Callable, not a created scheduler, so it decides whether and how
        // to call it.
        Scheduler h = applyHook(f, t);
        // This null check is outside any try, so a hook returning null surfaces as a plain
        // NullPointerException.
        Objects.requireNonNull(h, "Scheduler Callable returned null");
        return h;
    }

    /**
     * Any Throwable from the hook, checked ones included, is rethrown through
     * ExceptionWrapper.wrap.
     */
    static <T, R> R applyHook(LayoutElementItem<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }
}
