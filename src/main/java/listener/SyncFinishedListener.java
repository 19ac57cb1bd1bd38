package listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Told when a title sync of the kiosk controller has finished.
 */
public interface SyncFinishedListener {

    void onSyncFinished(KioskKitController requester);
}
