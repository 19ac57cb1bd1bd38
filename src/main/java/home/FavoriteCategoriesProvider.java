/*
 * Loading runs a NetworkDbLoader subclass whose hooks do the work: they read and write the local
 * database, fetch from the server for the signed-in user, and judge a stored value empty or
 * expired. Saving runs the other way: the server is called first, and the value is stamped and
 * stored only after the call succeeds. Every result reaches the caller through LoadListener with
 * LoadStatus.NETWORK, plus an error or null.
 */
package home;

import android.text.format.DateUtils;

import app.home.NetworkDbLoader;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import app.api.response.BaseResponse;
import jp.co.valvilio.magazine.provider.db.FavoriteCategoriesDbProvider;
import retrofit.RetrofitError;
import session.UserSessionHolder;

/**
 * The categories that the signed-in user picked as favourites: the stored copy first, then the
 * server's when the stored one is missing or older than a day (RingApi.getFavoriteCategories2);
 * a new pick is sent to the server (RingApi.sendFavoriteCategories2) and stored.
 */
public class FavoriteCategoriesProvider {

    /**
     * A stored value stamped more than this long ago counts as expired.
     */
    private static final long EXPIRE_TIME = DateUtils.DAY_IN_MILLIS;

    private static FavoriteCategoriesProvider instance;

    /**
     * Synchronized so that first calls from two threads still make a single instance.
     */
    public static synchronized FavoriteCategoriesProvider getInstance() {
        if (instance == null) {
            instance = new FavoriteCategoriesProvider();
        }
        return instance;
    }

    public void load(LoadListener<FavoriteCategories> listener) {
        load(listener, Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    public void load(LoadListener<FavoriteCategories> listener, Strategy strategy) {
        // Each call gets a new loader, so no state is shared between loads.
        new FavoriteCategoriesLoader(listener, strategy).execute();
    }

    /**
     * Sends the pick to the server, then stores it; the listener gets the pick, or the error.
     */
    public void save(final FavoriteCategories favoriteCategories, final LoadListener<FavoriteCategories> listener) {
        User user = UserSessionHolder.getInstance().getUser();
        // With no signed-in user nothing is sent, and the listener is told USER_NOT_SET at once on
        // the calling thread.
        if (user == null) {
            listener.onLoaded(null, LoadStatus.NETWORK, new RemException(RemException.Type.USER_NOT_SET));
            return;
        }
        RingApi.getInstance().sendFavoriteCategories2(user.getEasyId(), favoriteCategories, new RaeApi.RequestCallback<BaseResponse>() {
            @Override
            public void onSucceeded(BaseResponse response) {
                // Stamped with the device clock after the server accepts the pick, so the day
                // counted by isExpired starts here. The stamp is set after sending, so only the
                // stored copy has it.
                favoriteCategories.setUpdatedDate(System.currentTimeMillis());
                store(favoriteCategories);
                listener.onLoaded(favoriteCategories, LoadStatus.NETWORK, null);
            }

            @Override
            public void onFailed(RetrofitError error) {
                // A failed send stores nothing, and the stored value keeps the previous pick.
                listener.onLoaded(null, LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }

            @Override
            public void onTokenRetrievalFailed(Exception e) {
                listener.onLoaded(null, LoadStatus.NETWORK, new RemException(RemException.Type.FAILED_TO_RETRIEVE_ACCESS_TOKEN, e));
            }
        });
    }

    /**
     * Each save opens its own database provider and closes it even when saving throws.
     */
    private static void store(FavoriteCategories favoriteCategories) {
        FavoriteCategoriesDbProvider provider = new FavoriteCategoriesDbProvider();
        try {
            provider.saveFavoriteCategories(favoriteCategories);
        } finally {
            provider.close();
        }
    }

    private static class FavoriteCategoriesLoader extends NetworkDbLoader<FavoriteCategories> {

        FavoriteCategoriesLoader(LoadListener<FavoriteCategories> listener, Strategy strategy) {
            super(listener, strategy);
        }

        @Override
        protected FavoriteCategories loadFromCache() {
            // Uses the same open, read and close pattern as store, with a new provider for each
            // read.
            FavoriteCategoriesDbProvider provider = new FavoriteCategoriesDbProvider();
            try {
                return provider.getFavoriteCategories();
            } finally {
                provider.close();
            }
        }

        @Override
        protected void saveToCache(FavoriteCategories value) {
            store(value);
        }

        @Override
        protected void fetchRemote(final LoadListener<FavoriteCategories> onFetchedFromApiListener) {
            User user = UserSessionHolder.getInstance().getUser();
            if (user == null) {
                // With no user the fetch ends with neither a value nor an error. save reports
                // USER_NOT_SET in the same case.
                onFetchedFromApiListener.onLoaded(null, LoadStatus.NETWORK, null);
                return;
            }
            RingApi.getInstance().getFavoriteCategories2(user.getEasyId(), new RaeApi.RequestCallback<FavoriteCategories>() {
                @Override
                public void onSucceeded(FavoriteCategories response) {
                    // The response is passed on unstamped, so its updatedDate is whatever the
                    // server's value holds.
                    onFetchedFromApiListener.onLoaded(response, LoadStatus.NETWORK, null);
                }

                @Override
                public void onFailed(RetrofitError error) {
                    onFetchedFromApiListener.onLoaded(null, LoadStatus.NETWORK, RemException.fromRetrofitError(error));
                }

                @Override
                public void onTokenRetrievalFailed(Exception e) {
                    onFetchedFromApiListener.onLoaded(null, LoadStatus.NETWORK, new RemException(RemException.Type.FAILED_TO_RETRIEVE_ACCESS_TOKEN, e));
                }
            });
        }

        @Override
        protected boolean isEmpty(FavoriteCategories value) {
            // A null value and a value with no categories are treated alike.
            return value == null || value.isEmpty();
        }

        @Override
        protected boolean isExpired(FavoriteCategories value) {
            // Example: a value stamped at 1,000,000 ms expires once the clock passes 1,000,000 +
            // 86,400,000 = 87,400,000 ms.
            return value.getUpdatedDate() + EXPIRE_TIME < System.currentTimeMillis();
        }
    }
}
