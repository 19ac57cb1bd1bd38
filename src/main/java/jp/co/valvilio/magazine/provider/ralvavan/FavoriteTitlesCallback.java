/*
 * First step of the favorite issue chain. On the final favorite-titles result it asks
 * ReadingHistoryProvider for the read issue ids and hands the titles to ReadingHistoryCallback.
 * The provider and the caller's callback are stored as fields so the later steps can reach them.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import java.util.List;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.provider.LoadListener;

class FavoriteTitlesCallback implements LoadListener<List<FavoriteTitle>> {

    final FavoriteTitleProvider2 provider;
    final LoadListener callback;

    FavoriteTitlesCallback(final FavoriteTitleProvider2 provider, LoadListener callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onLoaded(final List<FavoriteTitle> entries, LoadStatus status, final RemException exception) {

        // Intermediate statuses are ignored entirely, so the caller is not called back for them.
        if (status.hasMoreCalls()) {
            return;
        }

        // An empty or null favorites list ends the chain with null and CACHED, and any exception
        // is dropped.
        if (entries == null || entries.size() == 0) {
            callback.onLoaded(null, LoadStatus.CACHED, null);
            return;
        }

        // The chain continues asynchronously, so the caller hears nothing until ZaveFilesCallback
        // finishes.
        ReadingHistoryProvider.getInstance2().getReadIssueIds(new ReadingHistoryCallback(this, entries));
    }
}
