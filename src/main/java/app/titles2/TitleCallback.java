/*
 * Relays the single title that the title listener reports to TitleLoader's notifyResult, with the
 * request index and the reported error unchanged.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import kiosk.service.listener.TitleListener;

class TitleCallback implements TitleListener {

    final int index;
    final TitleLoader loader;

    TitleCallback(TitleLoader loader, int index) {
        this.loader = loader;
        this.index = index;
    }

    @Override
    public void onTitleResult(Title kioskTitle, ConnectionError error) {
        this.loader.notifyResult(kioskTitle, this.index, error);
    }
}
