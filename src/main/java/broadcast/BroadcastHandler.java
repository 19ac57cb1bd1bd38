package broadcast;

import android.content.Context;

import app.cyneza.CyneZaManager;
import app.reader.connectivity.ConnectivitySnackbarReceiver;

import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * The kiosk screens' receiver of connectivity changes and request errors: the reader's snackbar
 * receiver, its snackbars drawn in the kiosk theme's primary colour. Screens give the container and
 * what an update reloads.
 * The kiosk activities create it.
 */
public abstract class BroadcastHandler extends ConnectivitySnackbarReceiver {

    public BroadcastHandler(Context context) {
        super(context, primaryColor());
    }

    private static int primaryColor() {
        KioskThemeInterface theme = CyneZaManager.getInstance().getKioskTheme();
        return theme != null ? theme.getPrimaryColor() : 0;
    }
}
