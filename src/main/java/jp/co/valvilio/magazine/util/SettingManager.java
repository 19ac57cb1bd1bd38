/*
 * Central access point for user settings. Each getter reads a SharedPrefUtil key and falls back to
 * a default when the key has never been written, and each setter writes the key. The zave storage
 * choice is the setting with side effects: setting it stores the enum's numeric value, points
 * ZaveStorageManager at the matching directory, and sends a local broadcast with the previous and
 * new choice to registered ZaveStorageChangeReceivers. When the SD card is chosen but unavailable,
 * whether found on read or reported by an unmount, the choice is switched back to internal storage
 * and a pending unmount action is recorded. resetToDefaults clears the page-turn and stored
 * settings together.
 */
package jp.co.valvilio.magazine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.receiver.SDCardMountReceiver;
import jp.co.valvilio.magazine.util.SharedPrefUtil.BOOLEAN_KEY;
import jp.co.valvilio.magazine.util.SharedPrefUtil.LONG_KEY;
import jp.co.valvilio.magazine.util.download.FavoriteTitleAutoDownloadManager;

/**
 * <h1>SettingManager</h1>
 * <p5>
 * This class manages settings of application
 */
public class SettingManager {

    /**
     * Returned by getTapArea when no tap area has been saved.
     */
    private static final TAP_AREA DEFAULT_TAP_AREA = TAP_AREA.LEFT_RIGHT;
    /**
     * Used when the storage key is unset, and the value that clearZaveStoredStorage switches back
     * to.
     */
    private static final ZAVE_STORED_STORAGE DEFAULT_ZAVE_STORED_STORAGE =
            ZAVE_STORED_STORAGE.INTERNAL_STORAGE;

    /**
     * Gives each storage choice a string id; ZAVE_STORED_STORAGE links its constants to these
     * through its zaveStoredStorage field.
     */
    public enum ZaveStoredStorage {

        INTERNAL_STORAGE("storage_in"),
        SD_CARD("storage_out");

        public String id;

        ZaveStoredStorage(String id) {
            this.id = id;
        }
    }

    /**
     * To check whether Long press Mode in my magazine is enabled or not.
     * @return true if enabled
     */
    public static boolean isOpenViewerByLongTapInHome() {
        // Unlike the other boolean settings, this one defaults to true until the user stores a
        // value.
        boolean isOpenViewerByLongTapInHome = true;
        if (SharedPrefUtil.BOOLEAN_KEY.OPEN_VIEWER_BY_LONG_TAP_IN_HOME.isSet()) {
            isOpenViewerByLongTapInHome = SharedPrefUtil.BOOLEAN_KEY. OPEN_VIEWER_BY_LONG_TAP_IN_HOME.get();
        }
        return isOpenViewerByLongTapInHome;
    }

    /**
     * To clear long click setting.
     */

    private static void clearOpenViewerByLongTapInHome() {
        SharedPrefUtil.BOOLEAN_KEY.OPEN_VIEWER_BY_LONG_TAP_IN_HOME.clear();
    }

    /**
     * Receivers get only the in-process broadcast sent by setZaveStoredStorage. Pair each
     * registration with unregisterStorageChangeReceiver, since LocalBroadcastManager keeps a
     * reference to the receiver until then.
     */
    public static void registerStorageChangeReceiver(ZaveStorageChangeReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ZAVE_STORED_STORAGE_CHANGED");
        getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    /**
     * When page is changed by tapping on the other side
     * @param changePageByTap change page by tapping flag {true:change | false:not change}
     */
    public static void setChangePageByTap(boolean changePageByTap) {
        BOOLEAN_KEY.CHANGE_PAGE_BY_TAP.set(changePageByTap);
    }

    /**
     * Sets whether the viewer is opened by long tap in home
     * @param changePageByTap open viewer by long tap flag {true:open | false:not open}
     */
    public static void setOpenViewerByLongTapInHome(boolean changePageByTap) {
        BOOLEAN_KEY.OPEN_VIEWER_BY_LONG_TAP_IN_HOME.set(changePageByTap);
    }


    public static void setFavoriteTitleAutoDownload(boolean isFavoriteTitleAutoDownload) {
        SharedPrefUtil.BOOLEAN_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD.set(isFavoriteTitleAutoDownload);
        FavoriteTitleAutoDownloadManager.INSTANCE.setEnable(isFavoriteTitleAutoDownload);
    }

    public static void setZaveStoredStorage(ZAVE_STORED_STORAGE storage) {
        // Read before the write so the broadcast can report the old choice; reading after the
        // write would make prev equal current.
        ZAVE_STORED_STORAGE prevZaveStoredStorage = getStoredZaveStorage();
        SharedPrefUtil.LONG_KEY.ZAVE_STORED_STORAGE.set(storage.value);

        // ZaveStorageManager returns early when the choice is unchanged, so an unchanged value
        // rewrites the key and broadcasts but keeps the directory.
        ZaveStorageManager.INSTANCE.setStorage(storage);

        /*Create broadcast for storage change*/
        Intent intent = new Intent("ACTION_ZAVE_STORED_STORAGE_CHANGED");
        intent.putExtra("EXTRA_ZAVE_STORED_STORAGE_PREV", prevZaveStoredStorage);
        intent.putExtra("EXTRA_ZAVE_STORED_STORAGE_CURRENT", storage);
        // Sent even when prev equals current, so receivers cannot assume the storage actually
        // moved.
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Page-turn settings are cleared first, then the stored settings; the second step may
     * broadcast a storage change if the SD card was selected.
     */
    public static void resetToDefaults() {
        SettingManager.clearPageTurnSettings();
        SettingManager.clearStoredSettings();
    }

    private static void clearStoredSettings() {
        clearFavoriteTitleAutoDownload();
        clearZaveStoredStorage();
        clearAutoDeletion();
        clearAutoDeletionSize();
    }

    private static void clearChangePageByVolume() {
        BOOLEAN_KEY.CHANGE_PAGE_BY_VOLUME.clear();
    }

    private static void clearChangePageByTap() {
        BOOLEAN_KEY.CHANGE_PAGE_BY_TAP.clear();
    }
    private static void clearFavoriteTitleAutoDownload() {
        SharedPrefUtil.BOOLEAN_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD.clear();
        // Besides removing the key, turns the download manager off, which matches the false that
        // isFavoriteTitleAutoDownload returns for an unset key.
        FavoriteTitleAutoDownloadManager.INSTANCE.setEnable(false);
    }

    private static void clearZaveStoredStorage() {
        // Switching through setZaveStoredStorage first makes ZaveStorageManager and the receivers
        // follow the change. The key is then removed, and getStoredZaveStorage yields the same
        // internal default.
        if (getStoredZaveStorage() != DEFAULT_ZAVE_STORED_STORAGE) {
            setZaveStoredStorage(DEFAULT_ZAVE_STORED_STORAGE);
        }
        SharedPrefUtil.LONG_KEY.ZAVE_STORED_STORAGE.clear();
    }

    /**
     * This method clears all page turn settings.
     */

    private static void clearPageTurnSettings() {
        // clearTapArea also clears the tap-to-turn flag, so tap, volume and long-tap settings are
        // all reset here.
        clearTapArea();
        clearChangePageByVolume();
        clearOpenViewerByLongTapInHome();
    }

    /**
     * A stored value always wins; without one, auto deletion is on for B2B logins and off
     * otherwise.
     */
    public static boolean isAutoDeletion() {
        if (BOOLEAN_KEY.AUTO_DELETION.isSet()) {
            return BOOLEAN_KEY.AUTO_DELETION.get();
        }
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            return true;
        }
        return false;
    }

    public static void setAutoDeletion(boolean autoDeletion) {
        BOOLEAN_KEY.AUTO_DELETION.set(autoDeletion);
    }

    private static void clearAutoDeletion() {
        BOOLEAN_KEY.AUTO_DELETION.clear();
    }

    /**
     * Values are in bytes; the default 4294967296 is 4 × 1024³, i.e. 4 GB.
     */
    public static long getAutoDeletionSize() {
        // default: 4 GB
        return  LONG_KEY.AVAILABLE_SIZE_FOR_AUTO_DELETION.isSet() ?
                LONG_KEY.AVAILABLE_SIZE_FOR_AUTO_DELETION.get() : 4294967296L;
    }

    private static void clearAutoDeletionSize() {
        LONG_KEY.AVAILABLE_SIZE_FOR_AUTO_DELETION.clear();
    }

    public static void increaseAutoDeletionSize () {
        long autoDeletionSize = getAutoDeletionSize();
        // step: 512 MB, maximum: 10 GB
        autoDeletionSize += 536870912L;
        // Example: 4 GB (4294967296) becomes 4.5 GB (4831838208) and is saved. At 10 GB
        // (10737418240) the step gives 10.5 GB, which fails the check, so nothing is written and
        // the size stays at the 10 GB cap. When the key is unset, the first step writes 4.5 GB.
        if (autoDeletionSize <= 10737418240L) {
            LONG_KEY.AVAILABLE_SIZE_FOR_AUTO_DELETION.set(autoDeletionSize);
        }
    }

    public static void decreaseAutoDeletionSize () {
        long autoDeletionSize = getAutoDeletionSize();
        // step: 512 MB, minimum: 512 MB
        autoDeletionSize -= 536870912L;
        // Example: 1 GB (1073741824) drops to 536870912 and is saved. From 512 MB the step gives
        // 0, which fails the check, so the size stops at 512 MB.
        if (autoDeletionSize >= 536870912L) {
            LONG_KEY.AVAILABLE_SIZE_FOR_AUTO_DELETION.set(autoDeletionSize);
        }
    }

    public static boolean isChangePageByVolume() {
        // Unset means the volume keys do not turn pages.
        return BOOLEAN_KEY.CHANGE_PAGE_BY_VOLUME.isSet() ? BOOLEAN_KEY.CHANGE_PAGE_BY_VOLUME.get() : false;
    }

    public static void setChangePageByVolume(boolean changePageByVolume) {
        BOOLEAN_KEY.CHANGE_PAGE_BY_VOLUME.set(changePageByVolume);
    }

    /**
     * Gets the current value of tap preference
     * @return the value of tap setting. If the setting is not set then it returns false.
     */
    public static boolean isChangePageByTap() {
        if (BOOLEAN_KEY.CHANGE_PAGE_BY_TAP.isSet()) {
            return BOOLEAN_KEY.CHANGE_PAGE_BY_TAP.get();
        }
        LoginManager.getInstance().isB2bLoggedIn();
        return false;
    }

    public static boolean isFavoriteTitleAutoDownload() {
        // Unset reads as off; setFavoriteTitleAutoDownload is the method that tells the download
        // manager about changes.
        return SharedPrefUtil.BOOLEAN_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD.isSet()
                ? SharedPrefUtil.BOOLEAN_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD.get()
                : false;
    }

    public static TAP_AREA getTapArea() {
        // The stored long is mapped back through TAP_AREA.getEnum, which gives null if no constant
        // matches it, e.g. a stored 5.
        return SharedPrefUtil.LONG_KEY.TAP_AREA.isSet() ? TAP_AREA.getEnum(SharedPrefUtil.LONG_KEY.TAP_AREA.get()) : DEFAULT_TAP_AREA;
    }

    public static void setTapArea(TAP_AREA tapArea) {
        // Stores the constant's numeric value rather than its name, so saved settings stay
        // readable as long as the values are kept.
        SharedPrefUtil.LONG_KEY.TAP_AREA.set(tapArea.value);
    }

    private static void clearTapArea() {
        // Clears both the tap-to-turn flag and the stored tap area.
        clearChangePageByTap();
        clearPageTurnSettingsTapArea();
    }

    private static void clearPageTurnSettingsTapArea() {
        SharedPrefUtil.LONG_KEY.TAP_AREA.clear();
    }

    /**
     * It returns the zave files stored storage as per the user choice.
     * Falls back to internal storage if the sd card is selected but not available.
     * @return internal storage or sd card.
     */
    public static ZAVE_STORED_STORAGE getZaveStoredStorage() {
        // Checked on every read. If the SD card is chosen but no external storage exists, a
        // pending unmount action is left for ActionHandler and the choice is forced to internal
        // storage, which also broadcasts the change; the now-internal value is returned.
        if (isSdCardStorageInvalid()) {
            ActionHandler.setPendingAction("ACTION_SD_CARD_UNMOUNT");
            CrashlyticsWrapper.INSTANCE.recordException(
                    new Exception("invalid zave stored storage"));
            setZaveStoredStorage(ZAVE_STORED_STORAGE.INTERNAL_STORAGE);
        }
        return getStoredZaveStorage();
    }

    /**
     * It checks whether the sd card is selected as zave storage
     * while no external storage is available.
     * @return whether the sd card is invalid or not.
     */
    private static boolean isSdCardStorageInvalid() {
        // True only when the SD card is chosen and DeviceUtil reports no external storage; an
        // internal choice is never invalid.
        return (!DeviceUtil.hasExternalStorage()
                && getStoredZaveStorage() == ZAVE_STORED_STORAGE.SD_CARD);
    }

    private static boolean isInvalidSdCardStorage(String path) {
        // Used for unmount events: the SD choice becomes invalid if external storage is gone or if
        // the unmounted path lies on removable storage. For example, SD chosen and the card's own
        // path unmounted gives true.
        return (getStoredZaveStorage() == ZAVE_STORED_STORAGE.SD_CARD) &&
                (!DeviceUtil.hasExternalStorage() || DeviceUtil.isPathOnRemovableStorage(
                        path));
    }


    /**
     * Get zave stored storage according to user setting
     * @return zave stored storage
     */
    private static ZAVE_STORED_STORAGE getStoredZaveStorage() {
        // The raw stored choice with no availability check; an unset key gives internal storage,
        // and getEnum gives null if the stored long matches no constant.
        return LONG_KEY.ZAVE_STORED_STORAGE.isSet()
                ? ZAVE_STORED_STORAGE.getEnum(LONG_KEY.ZAVE_STORED_STORAGE.get())
                : DEFAULT_ZAVE_STORED_STORAGE;
    }

    /**
     * SD card mount handling
     */
    private static SDCardMountReceiver.SdCardListener sdCardMountListener =
            new SDCardMountReceiver.SdCardListener() {
                @Override
                public void onSdCardUnmounted(String path) {
                    AppLogger.INSTANCE.log(path);
                    // Acts only when the SD card is the current choice; an unmount while internal
                    // storage is chosen is just logged.
                    if (isInvalidSdCardStorage(path)) {
                        CrashlyticsWrapper.INSTANCE.recordException(
                                new Exception("invalid zave stored storage : " + path));

                        // set pending SD_CARD_UNMOUNT action
                        ActionHandler.setPendingAction("ACTION_SD_CARD_UNMOUNT");
                        //set default storage to internal
                        SettingManager.setZaveStoredStorage(ZAVE_STORED_STORAGE.INTERNAL_STORAGE);
                    }
                }

                @Override
                public void onSdCardMounted() {
                    // A remount does not restore an earlier SD card choice.
                    AppLogger.INSTANCE.log("onMount");
                }
            };

    /**
     * Registers the unmount listener, then passes the checked choice to ZaveStorageManager,
     * falling back to internal storage if the card is missing. ZaveStorageManager's directory is
     * set only here or on a storage change, so this needs to run before that directory is used.
     */
    public static void initZaveStorage() {
        SDCardMountReceiver.registerListener(sdCardMountListener);
        ZaveStorageManager.INSTANCE.setStorage(getZaveStoredStorage());
    }

    /**
     * Each constant ties a stored numeric value to its display string and its ZaveStoredStorage
     * id.
     */
    public enum ZAVE_STORED_STORAGE {
        // enum value is recorded in SharedPreference.
        // Don't change value so that they will not be confused afterward.
        INTERNAL_STORAGE(0, R.string.internal_storage, ZaveStoredStorage.INTERNAL_STORAGE),
        SD_CARD(1, R.string.sd_card, ZaveStoredStorage.SD_CARD);

        public long value;
        public int stringRes;
        public SettingManager.ZaveStoredStorage zaveStoredStorage;

        ZAVE_STORED_STORAGE(long value, int stringRes,
                ZaveStoredStorage zaveStoredStorage) {
            this.value = value;
            this.stringRes = stringRes;
            this.zaveStoredStorage = zaveStoredStorage;
        }

        /**
         * Linear search by stored value; returns null when no constant has it.
         */
        public static ZAVE_STORED_STORAGE getEnum(long val) {
            for (ZAVE_STORED_STORAGE item : ZAVE_STORED_STORAGE.values()) {
                if (item.value == val) {
                    return item;
                }
            }
            return null;
        }
    }

    private static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(MagazineApplication.getAppContext());
    }

    /**
     * Counterpart to registerStorageChangeReceiver; pass the same receiver instance that was
     * registered.
     */
    public static void unregisterStorageChangeReceiver(ZaveStorageChangeReceiver receiver) {
        getLocalBroadcastManager().unregisterReceiver(receiver);
    }

    /**
     * Saved by numeric value through setTapArea, so changing a value would misread tap areas that
     * are already saved.
     */
    public enum TAP_AREA {
        LEFT_RIGHT(0),
        TOP_BOTTOM(1),
        BOTTOM_TOP(2);

        public long value;

        TAP_AREA(long value) {
            this.value = value;
        }

        /**
         * Returns null when no constant has the given value.
         */
        public static TAP_AREA getEnum(long val) {
            for (TAP_AREA item : TAP_AREA.values()) {
                if (item.value == val) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Subclasses receive the previous and the new storage choice from the broadcast sent by
     * setZaveStoredStorage.
     */
    public abstract static class ZaveStorageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras were put as Serializable enum constants; Java serializes enums by name,
            // so the cast gives back the same constant.
            ZAVE_STORED_STORAGE prev =
                    (ZAVE_STORED_STORAGE) intent.getSerializableExtra("EXTRA_ZAVE_STORED_STORAGE_PREV");
            ZAVE_STORED_STORAGE current =
                    (ZAVE_STORED_STORAGE) intent.getSerializableExtra("EXTRA_ZAVE_STORED_STORAGE_CURRENT");
            AppLogger.INSTANCE.log(prev + " : " + current);
            onZaveStorageChanged(prev, current);
        }

        public abstract void onZaveStorageChanged(ZAVE_STORED_STORAGE prevStoragePath,
                ZAVE_STORED_STORAGE currentOrNewStoragePath);
    }
}
