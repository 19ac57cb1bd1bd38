package downloader;

import android.content.Context;

import app.cyneza.CyneZaManager;
import app.kiosk.download.KioskSource;
import app.kiosk3.IssueKioskUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Starts the download of a bundle's content from the store views (the highlight view's stop
 * action). The bundle is looked up as an issue through the kiosk's issue service, as
 * app.kiosk5.TitleIssueProvider does; only a readable or acquired issue is downloaded.
 */
public class DownloadManager {

    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @param fromView the screen that asks, as a deep link type name
     */
    public void download(final Context context, String bundleId, String fromView) {
        final Context appContext = context.getApplicationContext();
        CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().getIssue(bundleId, 259, (kiosk, count, error) -> {
            if (!ConnectionError.isSuccess(error) || kiosk == null) {
                return;
            }
            KioskSource source = IssueKioskUtils.findSource(appContext, kiosk, SourceInfo.SourceType.CONTENT);
            if (source != null && !source.isDownloaded() && (source.isReadable() || kiosk.isAcquired())) {
                CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().requestDownload(appContext, kiosk, source.getId(), null);
            }
        });
    }
}
