package jp.co.valvilio.magazine.provider;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;

/**
 * Hands the results of one load on to its listener, as the strategy says. Nothing is handed on
 * after the last call (the one with no more calls to follow).
 */
public class DataDispatcher<T> {

    public enum Strategy {
        /** Every call, except an intermediate one that failed: a later call may still succeed. */
        DISPATCH_ALL_CALLS_WITH_FILTER,
        /** Only the final call. */
        DISPATCH_ONLY_LAST_CALL
    }

    private final LoadListener<T> listener;
    private final Strategy strategy;
    private boolean finished;

    public DataDispatcher(LoadListener<T> listener, Strategy strategy) {
        this.listener = listener;
        this.strategy = strategy;
    }

    public void dispatch(T data, LoadStatus status, RemException exception) {
        if (finished) {
            return;
        }
        if (!status.hasMoreCalls()) {
            finished = true;
        } else if (strategy == Strategy.DISPATCH_ONLY_LAST_CALL || exception != null) {
            return;
        }
        listener.onLoaded(data, status, exception);
    }
}
