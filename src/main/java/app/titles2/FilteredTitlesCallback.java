/*
 * Forwards one page of filtered titles from the paging listener to FilteredTitlesLoader, tagged
 * with the request index.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import paging.TitlePageListener;

class FilteredTitlesCallback implements TitlePageListener {

    final int index;
    final FilteredTitlesLoader loader;

    FilteredTitlesCallback(FilteredTitlesLoader loader, int index) {
        this.loader = loader;
        this.index = index;
    }

    @Override
    public void onTitlesLoaded(List<Title> kioskTitles, boolean persisted, ConnectionError error) {
        // A persisted page sets the 0x20000 bit, so index 5 becomes 0x20005. Otherwise 5 is passed
        // as is.
        loader.notifyResult(kioskTitles, persisted ? this.index | 0x20000 : this.index, error);
    }
}
