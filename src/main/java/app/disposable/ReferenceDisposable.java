package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract base class for disposables that is created with an initial
 * non-null reference; after disposing this, the reference is no longer
 * available (null).
 * @param <T> the reference type
 */
abstract class ReferenceDisposable<T> extends AtomicReference<T>
        implements Disposable {

    private static final long serialVersionUID = 6537757548749041217L;

    ReferenceDisposable(T value) {
        // Null is rejected because a null reference marks the disposed state.
        super(io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "value is null"));
    }

    @Override
    public final void dispose() {
        // The plain get() skips the atomic swap once disposed. getAndSet makes onDisposed run
        // exactly once, even when dispose races on several threads.
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                onDisposed(value);
            }
        }
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    /**
     * Invoked with the current 'contained' value once.
     * @param value the contained value, not null
     */
    protected abstract void onDisposed(T value);
}
