/*
 * Loads one page of a category's titles for a CallbackCache request. onQueued runs a catalog
 * search bounded by offset and limit and answers through PagedCategoryTitlesCallback. onProgress
 * answers from locally held titles, and onResult relays to a ResultCallback.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.account.ProductConstants;
import app.callback2.ResultCallback;
import app.image.CallbackCache;

class PagedCategoryTitlesLoader extends CallbackCache<ResultCallback<List<Title>>, List<Title>>.RequestCallback {

    final String categoryId;
    final int limit;
    final TitleDataSourceImpl loaders;
    final int offset;

    /**
     * Parameters arrive as offset then limit. The index goes to the RequestCallback constructor,
     * with the cache as the enclosing instance.
     */
    PagedCategoryTitlesLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int index, String categoryId, int offset, int limit) {
        cache.super(key, index);
        this.loaders = loaders;
        this.categoryId = categoryId;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public void onQueued(int i) {
        // searchCatalog takes the offset before the limit.
        this.loaders.source.searchCatalog(this.categoryId, null, this.offset, this.limit, false, ProductConstants.ProductScope.TITLE, new PagedCategoryTitlesCallback(this, i));
    }

    @Override
    public void onProgress(int index) {
        // The local read takes the offset but not the limit.
        notifyResult(this.loaders.source.getTitlesByIdsList(this.categoryId, this.offset), index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<List<Title>> resultCallback, List<Title> titles, int flags, ConnectionError error) {
        resultCallback.onResult(titles, flags, error);
    }
}
