/*
 * Typed access to one private SharedPreferences file. Each constant of BOOLEAN_KEY, LONG_KEY and
 * STRING_KEY uses its own name as its preference key and offers set, get and clear; BOOLEAN_KEY
 * and LONG_KEY also offer isSet. initialize must run before any key is used, because every method
 * reads the static preferences field. Writes go through apply, so they change the in-memory values
 * at once and reach disk asynchronously.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    /**
     * Null until initialize runs; shared by all three key enums.
     */
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences("SHARED_PREF_FILE", Context.MODE_PRIVATE);
    }

    /**
     * Each key string comes from toString(), i.e. the constant's name, so renaming a constant
     * leaves its stored value behind under the old name.
     */
    public enum BOOLEAN_KEY {
        ALLOW_NOTIFICATION_SHOWN,
        IS_LOGGED_IN,
        IS_MS_LOGGED_IN,
        IS_B2B_LOGGED_IN,
        IS_B2B_WIFI_LOGGED_IN,
        IS_FREE_ACCESS_LOGGED_IN,
        IS_PREVIEW,
        APP_REVIEW_DONE,
        SUBSCRIPTION_DIALOG_SHOWN,
        IS_NEW_USER,
        IS_SEARCH_BY_ARTICLE_TAB,
        FIRST_LOGIN_DONE,
        CHANGE_PAGE_BY_TAP,
        CHANGE_PAGE_BY_VOLUME,
        OPEN_VIEWER_BY_LONG_TAP_IN_HOME,
        FAVORITE_TITLE_AUTO_DOWNLOAD,
        AUTO_DELETION,
        IS_ALERT_MSG_STATUS_ACTIVE,
        IS_ALERT_MSG_CLOSED_ONCE,
        IS_DOWNLOADED,
        COACH_MARK_HOME,
        COACH_MARK_HOME_NEWS,
        COACH_MARK_ISSUE_DETAILS,
        COACH_MARK_CAROUSEL,
        COACH_MARK_MAGAZINE_LIST,
        HELPLINE_DIALOG_SHOWN,
        MIGRATED_FROM_OLD_USER_SDK,
        TERMINATED,
        IS_MS_PLAN_CHANGED,
        NEWS_SHOWN,
        FIRST_LOGIN_STATE;

        /**
         * Held in a field because SharedPreferences keeps registered listeners only by weak
         * reference, and without this reference the listener could be garbage-collected. There is
         * one field per constant, so removeListener unregisters the listener from the latest
         * setListener call.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

        /**
         * To register listener for a key
         * @param key key
         * @param listener listener
         */
        public void setListener(final String key, final BooleanValueListener listener) {
            // The lambda narrows every change in the whole preferences file down to the given key.
            onSharedPreferenceChangeListener =
                    (prefs, changedKey) -> BOOLEAN_KEY.this.notifyIfChanged(
                            key, listener, prefs, changedKey);
            SharedPrefUtil.preferences
                    .registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }

        /**
         * To remove registered listener
         */
        public void removeListener() {
            if (onSharedPreferenceChangeListener != null) {
                SharedPrefUtil.preferences
                        .unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            }
        }

        public void set(boolean val) {
            AppLogger.INSTANCE.log("key : " + this + "\nvalue : " + val);
            SharedPrefUtil.preferences.edit().putBoolean(this.toString(), val).apply();
        }

        public void clear() {
            SharedPrefUtil.preferences.edit().remove(this.toString()).apply();
        }

        public boolean get() {
            // Unset reads as false; use isSet to tell an unset key from a stored false.
            return SharedPrefUtil.preferences.getBoolean(this.toString(), false);
        }

        public boolean isSet() {
            return SharedPrefUtil.preferences.contains(this.toString());
        }

        private void notifyIfChanged(String key, BooleanValueListener listener,
                SharedPreferences sharedPreferences, String changedKey) {
            if (changedKey.equals(key)) {
                // Reports this constant's current value, read after the change has been applied.
                listener.onValueChanged(get());
            }
        }
    }

    public interface BooleanValueListener {

        void onValueChanged(boolean value);
    }

    public enum LONG_KEY {
        APP_REVIEW_DELAY_DATE,
        TAP_AREA,
        FAVORITE_TITLE_AUTO_DOWNLOAD_LAST_EXECUTED_DATE,
        ZAVE_STORED_STORAGE,
        AVAILABLE_SIZE_FOR_AUTO_DELETION,
        ALERT_MSG_TIME_STAMP,
        NOTIFICATION_SHOWN;

        public void set(long val) {
            AppLogger.INSTANCE.log("key : " + this + "\nvalue : " + val);
            SharedPrefUtil.preferences.edit().putLong(this.toString(), val).apply();
        }

        public void clear() {
            SharedPrefUtil.preferences.edit().remove(this.toString()).apply();
        }

        public long get() {
            // -1 stands for unset; SettingManager checks isSet before calling this.
            return SharedPrefUtil.preferences.getLong(this.toString(), -1L);
        }

        public boolean isNotSet() {
            return !isSet();
        }

        public boolean isSet() {
            return SharedPrefUtil.preferences.contains(this.toString());
        }
    }

    public enum STRING_KEY {
        USER_EASY_ID,
        USER_FIRST_NAME,
        USER_LAST_NAME,
        LOGIN_NAME,
        DEVICE_ID,
        INSTALLED_VERSION_NAME,
        PENDING_ACTION,
        PENDING_URI,
        B2B_TOKEN,
        SEARCH_KEY,
        MS_TRACKING_USER_TYPE,
        MS_PLAN_ID,
        MS_PLAN_NAME,
        MS_REMAINING_TICKET,
        MEMBER_INFO_STATUS,
        STORE_ALERT_MSG_CONTENT;

        public void set(String val) {
            // the token value is not written to the log
            AppLogger.INSTANCE.log("key : " + this + "\nvalue : " + (this == B2B_TOKEN ? "****" : val));
            SharedPrefUtil.preferences.edit().putString(this.toString(), val).apply();
        }

        public void clear() {
            SharedPrefUtil.preferences.edit().remove(this.toString()).apply();
        }

        public String get() {
            // Null when the key is unset.
            return SharedPrefUtil.preferences.getString(this.toString(), null);
        }
    }
}
