/*
 * Handles the outcome of merging a category's titles for LocalTitlesLoader.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.TitleSaveListener;

class LocalTitlesCallback implements TitleSaveListener {

    final LocalTitlesLoader loader;
    final int index;

    LocalTitlesCallback(LocalTitlesLoader localTitlesLoader, int index) {
        this.loader = localTitlesLoader;
        this.index = index;
    }

    @Override
    public void onTitlesSaved(List<Title> kioskTitles, String source, ConnectionError error) {
        // A non-empty merged list skips notifyResult and goes straight to the loader's callback as
        // a success, whatever error came in. A null or empty list falls back to the loader's local
        // read with the fixed index 1.
        if (kioskTitles != null && !kioskTitles.isEmpty()) {
            this.loader.callback.onResult(kioskTitles, this.index, ConnectionError.NO_ERROR);
        } else {
            this.loader.onProgress(1);
        }
    }
}
