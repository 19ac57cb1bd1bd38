/*
 * Enum singleton that configures the Kiosk Kit side of the app when initialize is called from
 * MagazineApplication.onCreate. It copies the debug and kiosk flags from AppConfig into static
 * fields of KioskKitController and ServerApi. It also installs a ZaveDownloadManager path builder
 * that places each download under the zave storage directory.
 */
package jp.co.valvilio.magazine;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;

import jp.co.valvilio.magazine.util.ZaveStorageManager;

import ui.attrs.AppConfig;

import app.account.ServerApi;

public enum RalvavanConfig {
    INSTANCE;

    /**
     * initialize Kiosk Kit
     */
    private void configureKioskKit() {
        KioskKitController.debugEnabled = AppConfig.getInstance().isDebugEnabled();
        KioskKitController.kioskFlag = AppConfig.getInstance().getKioskFlag();
        ServerApi.verbose = AppConfig.getInstance().isDebugEnabled();
    }

    /**
     * Set the {@link ZaveDownloadManager.ZaveDestinationPathBuilder} to build the download path
     * for a zave
     *
     * @param context the context
     */
    private void configureDownloadPath(Context context) {
        ZaveDownloadManager.ZaveDestinationPathBuilder zaveDestinationPathBuilder = new ZaveDownloadManager.ZaveDestinationPathBuilder() {
            @Override
            public String buildPathFromId(Context context, String url) {
                // The directory is looked up on every call and the url is appended as given. For
                // example, a directory "/files/zave" and url "abc" give "/files/zave/abc".
                return ZaveStorageManager.INSTANCE.getDirectory() + File.separator + url;
            }
        };
        ZaveDownloadManager.getInstance(context).setZaveDestinationPathBuilder(zaveDestinationPathBuilder);
    }

    /**
     * Function which calls configure components
     */
    public void initialize(Context context) {
        configureKioskKit();
        configureDownloadPath(context);
    }
}
