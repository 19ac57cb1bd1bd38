package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Callback to check if KioskKit was started successfully
 *
 */

public interface SessionStartListener {

    /**
     * Called with the controller once it has started.
     */
    void onSessionStarted(KioskKitController session);

}
