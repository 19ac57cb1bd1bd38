/*
 * Gets a category's titles by first merging them through the source and, when that yields nothing,
 * reading the locally held list. Results go to the ResultCallback captured at construction, which
 * is called directly rather than through notifyResult. onResult only relays its arguments.
 */
package app.titles2;

import android.os.Looper;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

class LocalTitlesLoader extends CallbackCache<ResultCallback<List<Title>>, List<Title>>.RequestCallback {

    final ResultCallback callback;
    final String cat;
    final TitleDataSourceImpl loaders;

    LocalTitlesLoader(TitleDataSourceImpl loaders, CallbackCache cache, String key, int flags, String category, ResultCallback callback) {
        cache.super(key, flags);
        this.loaders = loaders;
        this.cat = category;
        this.callback = callback;
    }

    @Override
    public void onQueued(int index) {
        this.loaders.source.mergeTitles(this.cat, null, new LocalTitlesCallback(this, index));
    }

    @Override
    public void onProgress(final int index) {
        // On the main thread the local read runs on a new thread, so the callback is invoked from
        // that worker thread. Off the main thread the read runs and reports in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> loadLocal(cat, callback, index)).start();
        } else {
            List<Title> localTitles = loaders.source.getTitlesByIdsList(cat, -1);
            this.callback.onResult(localTitles, index, ConnectionError.NO_ERROR);
        }
    }

    /**
     * Does the same read and report as the off-main-thread branch, using the category and callback
     * passed in.
     */
    private void loadLocal(String category, ResultCallback callback, int index) {
        List<Title> titles = this.loaders.source.getTitlesByIdsList(category, -1);
        callback.onResult(titles, index, ConnectionError.NO_ERROR);
    }

    @Override
    public void onResult(ResultCallback<List<Title>> listResultCallback, List<Title> titles, int flags, ConnectionError error) {
        listResultCallback.onResult(titles, flags, error);
    }
}
