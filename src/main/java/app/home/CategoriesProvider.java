/*
 * Every public load method ends in load(listener, strategy), which builds a new CategoriesLoader
 * and executes it. The loader is a NetworkDbLoader whose hooks this class supplies: reading and
 * saving the stored copy, fetching from RingApi, and judging a value empty or expired. The
 * dispatch strategy decides which answers reach the listener: by default all calls, filtered; for
 * loadCategoryIds, only the last. Every database access opens its own CategoriesDbProvider and
 * closes it in a finally block, so the provider is closed even when the read or save throws.
 */
package app.home;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.provider.DataDispatcher.Strategy;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.db.CategoriesDbProvider;

/**
 * The magazine categories: the stored copy first, then the server's when the stored one is
 * missing or older than a day (RingApi.getCategories2); the server's copy is stored.
 */
public class CategoriesProvider {

    /**
     * A stored copy is expired once its updated date plus this day is earlier than now.
     */
    private static final long EXPIRE_TIME = DateUtils.DAY_IN_MILLIS;

    private static CategoriesProvider instance;

    /**
     * The instance is created lazily; the method is synchronized so that concurrent first calls
     * create only one instance.
     */
    public static synchronized CategoriesProvider getInstance() {
        if (instance == null) {
            instance = new CategoriesProvider();
        }
        return instance;
    }

    /**
     * The stored categories, or null when none are stored.
     */
    public Categories getCategories() {
        CategoriesDbProvider provider = new CategoriesDbProvider();
        try {
            return provider.getCategories();
        } finally {
            provider.close();
        }
    }

    public void getCategories(LoadListener<Categories> listener, Strategy strategy) {
        load(listener, strategy);
    }

    /**
     * The default strategy is DISPATCH_ALL_CALLS_WITH_FILTER; the getCategories and loadCategories
     * overloads all reach the two-argument load.
     */
    public void load(LoadListener<Categories> listener) {
        load(listener, Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    public void load(LoadListener<Categories> listener, Strategy strategy) {
        // Each call makes a new loader, so no loader state is shared between requests.
        new CategoriesLoader(listener, strategy).execute();
    }

    public void loadCategories(LoadListener<Categories> listener) {
        load(listener);
    }

    public void loadCategories(LoadListener<Categories> listener, Strategy strategy) {
        load(listener, strategy);
    }

    /**
     * The ids of the categories, from the last answer of a load.
     */
    public void loadCategoryIds(final LoadListener<List<String>> listener) {
        load((categories, status, exception) -> {
            List<String> ids = new ArrayList<>();
            // A null result still calls the listener, with an empty id list and the same status
            // and exception.
            if (categories != null) {
                for (Category category : categories.getCategories()) {
                    ids.add(category.getCategoryId());
                }
            }
            listener.onLoaded(ids, status, exception);
        }, Strategy.DISPATCH_ONLY_LAST_CALL);
    }

    private static class CategoriesLoader extends NetworkDbLoader<Categories> {

        CategoriesLoader(LoadListener<Categories> listener, Strategy strategy) {
            super(listener, strategy);
        }

        @Override
        protected Categories loadFromCache() {
            return getInstance().getCategories();
        }

        @Override
        protected void saveToCache(Categories value) {
            // The time is stamped on the value itself before saving, so isExpired measures age
            // from this save.
            value.setUpdatedDate(System.currentTimeMillis());
            CategoriesDbProvider provider = new CategoriesDbProvider();
            try {
                provider.saveCategories(value);
            } finally {
                provider.close();
            }
        }

        @Override
        protected void fetchRemote(LoadListener<Categories> onFetchedFromApiListener) {
            // The loader's listener is passed straight to RingApi, so the server's answer returns
            // through it.
            RingApi.getInstance().getCategories2(onFetchedFromApiListener);
        }

        @Override
        protected boolean isEmpty(Categories value) {
            // Both null and a value with no categories count as empty.
            return value == null || value.isEmpty();
        }

        @Override
        protected boolean isExpired(Categories value) {
            // The value must be non-null, since it is dereferenced here. Example: an updated date
            // of 1,000 ms expires only once now is past 86,401,000 ms; equal to it is still fresh.
            return value.getUpdatedDate() + EXPIRE_TIME < System.currentTimeMillis();
        }
    }
}
