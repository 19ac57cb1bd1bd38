/*
 * Loads a value from the cache first, then from the network when the cached value is empty or
 * expired. onPostExecute dispatches the cached value, marked as cached. If a refresh is due, it
 * passes the same DataDispatcher to fetchFromApi, so the fresh value reaches the same listener.
 * Subclasses supply the storage, the fetch and the empty and expiry tests.
 */
package app.home;

import app.task.AsyncTaskBase;
import app.task.BackgroundTask;

import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;

public abstract class DataLoader<T> extends AsyncTaskBase<T> {
    private DataDispatcher<T> dispatcher;

    public DataLoader(LoadListener<T> listener, Strategy strategy) {
        super();
        dispatcher = new DataDispatcher<>(listener, strategy);
    }

    private LoadStatus buildStatus(boolean moreCalls) {
        return new jp.co.valvilio.magazine.provider.LoadListener.LoadStatus.Builder().withCached().setMoreCalls(moreCalls).build();
    }

    protected void saveIfNeeded(final T value) {
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                // An empty result never overwrites what is already cached.
                if (!DataLoader.this.isEmpty(value)) {
                    DataLoader.this.saveToCache(value);
                }
            }
        }.start(new Void[0]);
    }

    @Override
    protected void onPostExecute(T value) {
        boolean shouldRefresh = shouldRefresh(value);
        // The cached value is dispatched before any fetch starts, even when it is null or stale.
        // moreCalls is true exactly when fetchFromApi follows.
        dispatcher.dispatch(value, buildStatus(shouldRefresh), null);
        if (shouldRefresh) {
            fetchFromApi(dispatcher);
        }
    }

    private boolean shouldRefresh(T value) {
        // isEmpty runs first, so isExpired only ever sees non-empty values.
        return isEmpty(value) || isExpired(value);
    }

    @Override
    protected T loadInBackground() throws RuntimeException {
        return loadFromCache();
    }

    protected abstract T loadFromCache();
    protected abstract void fetchFromApi(DataDispatcher<T> dataDispatcher);
    protected abstract void saveToCache(T value);
    protected abstract boolean isEmpty(T value);
    protected abstract boolean isExpired(T value);
}
