/*
 * Reads and writes single int and string values in one app-private SharedPreferences file. The
 * file is opened by name on every call, so callers only need a Context.
 */
package app.ixvetia;

import android.content.Context;
import android.content.SharedPreferences;

public final class CyneZaPrefs {

    private static final String STORE_KIT_PREFS_NAME = "store_kit_shared_preferences_name";

    public static int getIntPref(final android.content.Context context, final String prefName
            , final int def) {
        return context.getSharedPreferences(STORE_KIT_PREFS_NAME,
                Context.MODE_PRIVATE)
                .getInt(prefName, def);
    }

    public static String getStringPref(final android.content.Context context, final String prefName
            , final String def) {
        return context.getSharedPreferences(STORE_KIT_PREFS_NAME,
                Context.MODE_PRIVATE)
                .getString(prefName, def);
    }

    public static void putStringPref(final android.content.Context context, final String prefName
            , final String value) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(STORE_KIT_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        edit.putString(prefName, value);
        // apply updates the in-memory values at once and writes them to disk in the background,
        // without reporting failure.
        edit.apply();
    }
}
