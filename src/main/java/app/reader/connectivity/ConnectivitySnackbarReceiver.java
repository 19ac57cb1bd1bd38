/*
 * Shows connectivity feedback in a snackbar attached to the container. While the connection is
 * down it shows a no-internet snackbar; once the connection returns it dismisses that snackbar and
 * runs an update. After a request error it shows a timeout snackbar whose click runs the update
 * again. Each snackbar is built on first need and reused afterwards.
 */
package app.reader.connectivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvavan.utils.Internet;
import com.ralvavan.utils.broadcast.GenericBroadcastReceiver;
import com.ralvavan.utils.view.SKSnackbar;

public abstract class ConnectivitySnackbarReceiver extends GenericBroadcastReceiver {

    private int layoutResId;

    public ConnectivitySnackbarReceiver(Context context, int layoutResId) {
        super(context.getApplicationContext());
        this.layoutResId = layoutResId;
    }

    @Override
    public void onConnectivityChange(Context context, boolean connectionEstablished) {
        // Without a container there is nothing to attach a snackbar to, so the event is ignored.
        if (getContainer() != null) {
            if (_snackBarNoConnectivity == null) {
                _snackBarNoConnectivity = SKSnackbar.makeNoInternetSnackBar(getContainer(), null, layoutResId);
            }

            if (connectionEstablished) {
                _snackBarNoConnectivity.dismiss();
                onUpdate(context, null);
            } else {
                showSnackbarOnce(_snackBarNoConnectivity);
            }
        }
    }

    @Override
    public void onVolleyError(final Context context, final Intent intent) {
        if (getContainer() != null) {
            if (_snackBarVolleyError == null) {
                _snackBarVolleyError = SKSnackbar.makeTimeoutSnackBar(getContainer(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpdate(context, intent);
                    }
                });
            }

            // The timeout snackbar is shown only while the device is online, so a request error
            // while offline shows nothing here.
            if (Internet.checkInternetConnection(context))
                showSnackbarOnce(_snackBarVolleyError);
        }
    }

}
