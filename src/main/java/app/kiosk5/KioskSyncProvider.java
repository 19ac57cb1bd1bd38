/*
 * Asks the downloader service to verify the account and passes any error it reports straight to
 * the sync callback. The callback is used without a null check, so callers must supply one.
 */
package app.kiosk5;

import app.kiosk6.KioskKitConfigurator;
import app.cyneza.CyneZaManager;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.ErrorDispatcher;

public class KioskSyncProvider implements ErrorDispatcher {

	private KioskKitConfigurator connectionService;

	public KioskSyncProvider() {
		CyneZaManager cyneZaFactory = CyneZaManager.getInstance();
		connectionService = cyneZaFactory.getPresentationFactory().getDownloader();
	}

	@Override
	public void load(final SyncCallback syncCallback) {

		connectionService.verifyAccount(new KioskKitConfigurator.ErrorCallback() {
			@Override
			public void onError(ConnectionError error) {
				syncCallback.onError(error);
			}
		});
	}
}
