/*
 * Implements DataLoader's network step for data tied to the signed-in user. It reads the current
 * User from UserSessionHolder and passes the user's easy id to the subclass's fetchByEasyId. Each
 * of the three callback outcomes becomes one NETWORK dispatch, and only successful results are
 * saved.
 */
package app.home;

import session.UserSessionHolder;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.exception.RemException.Type;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;
import jp.co.valvilio.magazine.provider.api.RaeApi.RequestCallback;
import jp.co.valvilio.magazine.util.AppLogger;

import retrofit.RetrofitError;

public abstract class UserLoader<T> extends DataLoader<T> {
    public UserLoader(LoadListener listener, Strategy filteringStrategy) {
        super(listener, filteringStrategy);
    }

    protected abstract void fetchByEasyId(String easyId, RequestCallback<T> callback);

    @Override
    protected void fetchFromApi(final DataDispatcher dataDispatcher) {
        User user = UserSessionHolder.getInstance().getUser();
        // Without a user no request is made. A NETWORK dispatch carrying USER_NOT_SET still
        // follows the cached dispatch that announced more calls.
        if (user == null) {
            dataDispatcher.dispatch(null, LoadStatus.NETWORK, new RemException(Type.USER_NOT_SET));
            AppLogger.instance.log("failed to get user");
            return;
        }

        fetchByEasyId(user.getEasyId(), new RequestCallback<T>() {
            @Override
            public void onSucceeded(T response) {
                // The save is queued before the dispatch but runs on its own background task, so
                // the listener may see the value before it is stored.
                saveIfNeeded(response);
                dataDispatcher.dispatch(response, LoadStatus.NETWORK, null);
            }

            @Override
            public void onFailed(RetrofitError error) {
                dataDispatcher.dispatch(null, LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }

            @Override
            public void onTokenRetrievalFailed(Exception ex) {
                // The token exception itself is not forwarded; only the
                // FAILED_TO_RETRIEVE_ACCESS_TOKEN type reaches the listener.
                dataDispatcher.dispatch(null, LoadStatus.NETWORK, new RemException(Type.FAILED_TO_RETRIEVE_ACCESS_TOKEN));
            }
        });
    }
}
