/*
 * Fills in DataLoader's network step for sources whose remote fetch reports back through a
 * LoadListener, caching and re-dispatching what arrives.
 */
package app.home;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;

public abstract class NetworkDbLoader<T> extends app.home.DataLoader<T> {
    public NetworkDbLoader(LoadListener listener, Strategy strategy) {
        super(listener, strategy);
    }

    protected abstract void fetchRemote(LoadListener<T> onFetchedFromApiListener);

    @Override
    protected void fetchFromApi(final DataDispatcher dataDispatcher) {
        fetchRemote(new LoadListener<T>() {
            @Override
            public void onLoaded(T result, LoadStatus status, RemException exception) {
                // The remote status is dropped and LoadStatus.NETWORK is sent instead. The
                // exception passes through, and a non-empty result is saved even when an exception
                // came with it.
                saveIfNeeded(result);
                dataDispatcher.dispatch(result, LoadStatus.NETWORK, exception);
            }
        });
    }
}
