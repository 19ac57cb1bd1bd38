/*
 * Fetches one page of titles matching a filter for a CallbackCache request. onQueued asks the
 * source for the page and answers through FilteredTitlesCallback. onProgress reads the same page
 * locally and reports it with NO_ERROR, and onResult relays to the ResultCallback.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

class FilteredTitlesLoader extends CallbackCache<ResultCallback<List<Title>>, List<Title>>.RequestCallback {

    final int count;
    final List filter;
    final boolean flag;
    final int start;
    final boolean refresh;
    final TitleDataSourceImpl loaders;

    FilteredTitlesLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int index, List filter, boolean flag, int start, int count, boolean refresh) {
        // The index argument goes to the RequestCallback constructor, with the cache as the
        // enclosing instance.
        cache.super(key, index);
        this.loaders = loaders;
        this.filter = filter;
        this.flag = flag;
        this.start = start;
        this.count = count;
        this.refresh = refresh;
    }

    @Override
    public void onQueued(int i) {
        this.loaders.source.loadTitlesPage(this.filter, this.flag, this.start, this.count, this.refresh, new FilteredTitlesCallback(this, i));
    }

    @Override
    public void onProgress(int index) {
        // Uses the same filter, flag, start and count as onQueued. The refresh value plays no part
        // in the local read.
        notifyResult(this.loaders.source.getTitlesForIds(this.filter, this.flag, this.start, this.count), index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<List<Title>> resultCallback, List<Title> titles, int flags, ConnectionError error) {
        resultCallback.onResult(titles, flags, error);
    }
}
