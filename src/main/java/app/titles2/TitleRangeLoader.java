/*
 * Loads a range of titles for a CallbackCache request. onQueued asks the source to load the list
 * and answers through TitleRangeCallback. onProgress reports the locally held page with NO_ERROR,
 * and onResult relays.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

class TitleRangeLoader extends CallbackCache<ResultCallback<List<Title>>, List<Title>>.RequestCallback {

    final boolean flag;
    final boolean refresh;
    final int from;
    final int to;
    final TitleDataSourceImpl loaders;

    /**
     * The from parameter goes to the RequestCallback constructor. The stored from and to come from
     * clearSource and clearLimit, and refresh comes from fromRangeWithFlag.
     */
    TitleRangeLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int from, boolean flag, int clearSource, int clearLimit, boolean fromRangeWithFlag) {
        cache.super(key, from);
        this.loaders = loaders;
        this.flag = flag;
        this.from = clearSource;
        this.to = clearLimit;
        this.refresh = fromRangeWithFlag;
    }

    @Override
    public void onQueued(int index) {
        this.loaders.source.loadTitleList(this.flag, this.from, this.to, this.refresh, new TitleRangeCallback(this, index));
    }

    @Override
    public void onProgress(int index) {
        // Bounds are boxed to Long, so from 0 and to 20 become 0L and 20L. A true flag reads
        // getAcquiredTitlesPage and a false flag reads getAllTitlesPage.
        notifyResult(this.flag ? this.loaders.source.getAcquiredTitlesPage(Long.valueOf((long) this.from), Long.valueOf((long) this.to)) : this.loaders.source.getAllTitlesPage(Long.valueOf((long) this.from), Long.valueOf((long) this.to)), index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<List<Title>> resultCallback, List<Title> titles, int flags, ConnectionError error) {
        resultCallback.onResult(titles, flags, error);
    }
}
