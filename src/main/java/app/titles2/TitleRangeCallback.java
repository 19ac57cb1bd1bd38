/*
 * Passes a loaded range of titles on to TitleRangeLoader with the request index.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.titles3.TitleListener;

class TitleRangeCallback implements TitleListener {

    final TitleRangeLoader loader;
    final int index;

    TitleRangeCallback(TitleRangeLoader titleRangeLoader, int index) {
        this.loader = titleRangeLoader;
        this.index = index;
    }

    @Override
    public void onTitlesLoaded(List<Title> kioskTitles, ConnectionError error) {
        // A null error is swapped for NO_ERROR, so notifyResult never receives null from this
        // path.
        if (error == null) {
            error = ConnectionError.NO_ERROR;
        }
        this.loader.notifyResult(kioskTitles, this.index, error);
    }
}
