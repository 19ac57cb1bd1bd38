/*
 * Reads and writes single string values in the private "kioskPreferences" SharedPreferences file,
 * under a key made by joining type and key with no separator.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper around SharedPreferences
 */
public class PrefsStore
{
    public static void putPref(final Context context, String type, String key, String value) {

        SharedPreferences settings = context.getSharedPreferences("kioskPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(type + key, value);
        // commit() writes synchronously before returning, and its success flag is ignored.
        editor.commit();

    }

    public static String getPref(final Context context, String type, String key) {

        SharedPreferences settings = context.getSharedPreferences("kioskPreferences", Context.MODE_PRIVATE);
        // Returns null when nothing was stored under type + key.
        String value = settings.getString(type + key, null);

        return value;
    }
}
