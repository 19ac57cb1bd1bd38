/*
 * Holds disposables so they can all be disposed at once. The set is created on the first add and
 * guarded by this object's monitor, alongside a volatile disposed flag. Each method reads the flag
 * once without locking as a fast exit, then again under the lock, since another thread may dispose
 * in between. Once disposed it stays so: add disposes what it is given, delete and remove return
 * false, and size returns 0.
 */
package app.disposable;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean remove(Disposable r) {
        // The item is disposed only if delete actually took it out of the set; an item never
        // added, or already removed, is left alone.
        if (delete(r)) {
            r.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable r) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(r, "Disposable item is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set == null || !set.remove(r)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean add(Disposable d) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed: the item is disposed at once rather
        // than kept, and false tells the caller so.
        d.dispose();
        return false;
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;

        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown at once. Others are collected so every remaining
                    // item is still disposed; then the single error is rethrown, or several are
                    // combined into a CompositeException.
                    io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag and the set change together under the lock, so a concurrent add either
            // lands in the detached set or sees the flag and disposes its own item. The detached
            // items are then disposed outside the lock.
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }


    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            OpenHashSet<Disposable> set = resources;
            return set != null ? set.size() : 0;
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
