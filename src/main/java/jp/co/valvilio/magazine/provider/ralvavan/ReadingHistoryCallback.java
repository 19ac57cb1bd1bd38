/*
 * Second step of the favorite issue chain. When the read issue ids arrive, it requests all
 * ZaveFile records as a map and passes them, together with those ids, to ZaveFilesCallback. It
 * keeps the previous step and the favorite titles so the last step can reach the provider, the
 * caller's callback and the titles.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import callback.ResultCallback;

import java.util.List;
import java.util.Set;

class ReadingHistoryCallback implements ResultCallback<Set<String>> {

    final FavoriteTitlesCallback outer;
    final List titles;

    ReadingHistoryCallback(final FavoriteTitlesCallback outer, List titles) {
        this.outer = outer;
        this.titles = titles;
    }

    @Override
    public void onResult(final Set<String> readIds) {
        ZaveFileProvider.getInstance().getAllAsMap(new ZaveFilesCallback(this, readIds));
    }
}
