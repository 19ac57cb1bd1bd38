/*
 * Fetches one title by id for a CallbackCache request. onQueued asks the source to load it and
 * answers through TitleCallback. onProgress reports the locally held title at once, and onResult
 * relays to the ResultCallback.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

class TitleLoader extends CallbackCache<ResultCallback<Title>, Title>.RequestCallback {

    final TitleDataSourceImpl loaders;
    final String titleId;

    TitleLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int flags, String titleId) {
        cache.super(key, flags);
        this.loaders = loaders;
        this.titleId = titleId;
    }

    @Override
    public void onQueued(int i) {
        this.loaders.source.loadTitle(this.titleId, new TitleCallback(this, i));
    }

    @Override
    public void onProgress(int index) {
        // The local lookup is always reported with NO_ERROR, whatever it returns.
        notifyResult(this.loaders.source.getTitleById(this.titleId), index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<Title> resultCallback, Title title, int flags, ConnectionError error) {
        resultCallback.onResult(title, flags, error);
    }
}
