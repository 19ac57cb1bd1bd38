/*
 * Loads every title of one category for a CallbackCache request. onQueued starts a catalog search
 * whose replies come back through CategoryTitlesCallback. onProgress answers at once from locally
 * held titles, and onResult hands each result to a waiting ResultCallback.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.account.ProductConstants;
import app.callback2.ResultCallback;
import app.image.CallbackCache;

class CategoryTitlesLoader extends CallbackCache<ResultCallback<List<Title>>, List<Title>>.RequestCallback {

    final String categoryId;
    final TitleDataSourceImpl loaders;

    CategoryTitlesLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int flags, String categoryId) {
        // A qualified superclass call makes the given cache the enclosing instance of this
        // RequestCallback.
        cache.super(key, flags);
        this.loaders = loaders;
        this.categoryId = categoryId;
    }

    @Override
    public void onQueued(int i) {
        // Passes -1 in both the offset and the limit positions.
        this.loaders.source.searchCatalog(this.categoryId, null, -1, -1, false, ProductConstants.ProductScope.TITLE, new CategoryTitlesCallback(this, i));
    }

    @Override
    public void onProgress(int index) {
        notifyResult(this.loaders.source.getTitlesByIdsList(this.categoryId, -1), index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<List<Title>> resultCallback, List<Title> titles, int flags, ConnectionError error) {
        resultCallback.onResult(titles, flags, error);
    }
}
