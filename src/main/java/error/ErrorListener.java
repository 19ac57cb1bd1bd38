package error;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * How the kiosk's start reports its outcome to the screen that waits for it (CyneZaActivity and
 * its subclasses implement it).
 */
public interface ErrorListener {
    void showErrorDialog();

    void onConnectionError(ConnectionError error);

    void onConnectionFailed(ConnectionError error);
}
