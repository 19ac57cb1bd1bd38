/*
 * Starts the favorite-title auto download when this broadcast arrives, logging receipt first, and
 * does nothing if the shared download manager reports that a download is already running.
 */
package jp.co.valvilio.magazine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.download.FavoriteTitleAutoDownloadManager;

public class FavoriteTitleAutoDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.instance.logInfo("intent received by FavoriteTitleAutoDownloadReceiver");
        FavoriteTitleAutoDownloadManager manager = FavoriteTitleAutoDownloadManager.INSTANCE;
        // A broadcast that arrives during a running download is dropped rather than queued, so at
        // most one run is started per idle period.
        if (manager.isDownloading()) {
            return;
        }
        manager.download();
    }
}
