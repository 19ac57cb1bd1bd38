/*
 * Singleton that holds where zave files live. setStorage resolves the chosen storage to a "zave"
 * subdirectory of removable storage or of the app's internal files directory and creates it; later
 * calls list its files or check free space there. The directory stays null until the first
 * setStorage call, which SettingManager makes when zave storage is initialized or changed.
 * initialize separately starts a background deletion of the subdirectories in the app's external
 * cache.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import background.BackgroundTask2;

import jp.co.valvilio.magazine.MagazineApplication;

import org.apache.commons.io.FileUtils;

public enum ZaveStorageManager {
    INSTANCE;

    private static final String ZAVE_SUB_DIR_NAME = "zave";
    /**
     * The last storage passed to setStorage, compared there to skip redundant updates.
     */
    private SettingManager.ZAVE_STORED_STORAGE storage;
    private File directory;

    /**
     * Clear the directories inside the external cache directory of the app.
     */
    private void clearExternalCacheDirs(Context context) {
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                //There is no cache directory, then there is nothing to clear.
                final File externalCacheDir = context.getExternalCacheDir();
                // getExternalCacheDir returns null when shared storage is unavailable.
                if (externalCacheDir == null) { return; }

                final File[] dirs = externalCacheDir.listFiles();
                // listFiles returns null on an I/O error.
                if (dirs == null) {
                    return;
                }
                for (File file : dirs) {
                    // Only subdirectories are removed, and plain files at the top level stay. A
                    // failed deletion is logged and the loop moves on to the next directory.
                    if (file.isDirectory()) {
                        AppLogger.INSTANCE.log(file.getAbsolutePath());
                        try {
                            FileUtils.deleteDirectory(file);
                        }
                        catch (IOException e) {
                            AppLogger.INSTANCE.logError(e);
                        }
                    }
                }
            }
        }
        .execute(new Void[0]);
    }

    public File[] getFilesInDirectory() {
        File dir = getDirectory();
        if(!isValidDirectory(dir)) {
            // A missing or non-directory path gives an empty array, never null.
            return new File[] {};
        }
        File[] files = dir.listFiles();
        return files != null ? files : new File[] {};
    }

    public void setStorage(SettingManager.ZAVE_STORED_STORAGE storage) {
        // The same choice keeps the existing directory.
        if (this.storage == storage) {
            return;//no need to update as storage does not change.
        }
        this.storage = storage;
        File zaveDir = null;
        switch (storage) {
            case SD_CARD:
                File sdCardDir = DeviceUtil.getRemovableStorageDir();
                zaveDir = new File(sdCardDir, ZAVE_SUB_DIR_NAME);
                break;
            default:
                zaveDir = new File(
                        MagazineApplication.getAppContext().getFilesDir(), ZAVE_SUB_DIR_NAME);
        }
        directory = zaveDir;
        // mkdir creates only the last level of the path and returns false if the directory exists;
        // the result is ignored, so an existing directory is simply reused.
        directory.mkdir();
    }

    private boolean isValidDirectory(File dir) {
        if( dir != null && dir.exists() && dir.isDirectory()) {
            return true;
        }
        return false;
    }

    public File getDirectory() {
        return directory;
    }

    public boolean hasSpaceToDownload(long requiredSize) {
        File dir = getDirectory();
        // The space left over must be strictly positive: 1000 usable bytes and 1000 required give
        // 0, so the result is false.
        long subSize = dir.getUsableSpace() - requiredSize;
        return subSize > 0;
    }

    public void initialize(Context context) {
        // Clear all external cache directories.
        clearExternalCacheDirs(context);
    }
}
