package app.titles2;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

import app.callback2.ResultCallback;
import app.image.CallbackCache;
import datasource.TitleDataSource;

/**
 * The title source over the kiosk controller that ServiceRegistry builds: each load goes through
 * one of this folder's loaders and a callback cache, so a key is loaded once for all the callbacks
 * waiting on it. The int the callers pass as flags (259 and the like) is the cache's request flags
 * (see CallbackCache.request), as in app.category.CategoryCatalog.
 */
public class TitleDataSourceImpl implements TitleDataSource {
    final KioskKitController source;
    private final CallbackCache<ResultCallback<Title>, Title> titleCache = new CallbackCache<>();
    private final CallbackCache<ResultCallback<List<Title>>, List<Title>> titleListCache = new CallbackCache<>();

    public TitleDataSourceImpl(Context context) {
        source = KioskKitController.getInstance(context);
    }

    @Override
    public void refresh() {
        titleCache.reset();
        titleListCache.reset();
    }

    /** A needed title is a favourite of the user (FavoriteTitleProvider sets it on and off). */
    @Override
    public void setTitleStatus(String titleId, boolean needed) {
        if (needed) {
            source.addFavoriteTitle(titleId);
        } else {
            source.removeFavoriteTitle(titleId);
        }
    }

    @Override
    public void loadTitlesByCategory(String categoryId, int flags, ResultCallback<List<Title>> callback) {
        String key = "category/" + categoryId;
        titleListCache.request(key, flags, new CategoryTitlesLoader(this, titleListCache, key, flags, categoryId), callback);
    }

    @Override
    public void loadTitle(String titleId, int flags, ResultCallback<Title> callback) {
        titleCache.request(titleId, flags, new TitleLoader(this, titleCache, titleId, flags, titleId), callback);
    }

    /** TitleRepositoryImpl hands the flags on last: (ids, acquiredOnly, offset, limit, flags). */
    @Override
    public void loadTitlesByIds(List<String> titleIds, boolean acquiredOnly, int offset, int limit, int flags, ResultCallback<List<Title>> callback) {
        String key = "ids/" + titleIds + "/" + acquiredOnly + "/" + offset + "/" + limit;
        titleListCache.request(key, flags, new FilteredTitlesLoader(this, titleListCache, key, flags, titleIds, acquiredOnly, offset, limit, false), callback);
    }

    /** KioskKitManagerImpl's call: (categoryId, offset, limit, flags). */
    @Override
    public void loadTitlesByQuery(String categoryId, int offset, int limit, int flags, ResultCallback<List<Title>> callback) {
        String key = "page/" + categoryId + "/" + offset + "/" + limit;
        titleListCache.request(key, flags, new PagedCategoryTitlesLoader(this, titleListCache, key, flags, categoryId, offset, limit), callback);
    }

    @Override
    public void loadTitlesByFilter(String categoryId, int flags, ResultCallback<List<Title>> callback) {
        String key = "local/" + categoryId;
        titleListCache.request(key, flags, new LocalTitlesLoader(this, titleListCache, key, flags, categoryId, callback), callback);
    }

    /** TitleRepositoryImpl.loadTitlesPage passes -1 for both bounds: all the titles. */
    @Override
    public void fetchTitles(int flags, int offset, int limit, ResultCallback<List<Title>> callback) {
        String key = "range/" + offset + "/" + limit;
        titleListCache.request(key, flags, new TitleRangeLoader(this, titleListCache, key, flags, false, offset, limit, false), callback);
    }
}
