// Stand-in for the device-information SDK of the account SDK (not in this project, not
// served), under the shrunk name app.device.DeviceInfo calls. Members whose meaning DeviceInfo
// states read the platform: i() the Android id, j() the SIM operator name, k() the active network
// type, n() the last known network location, o() an id made once per installation, u() the
// locales of the enabled input methods (TokenRequest sends them as Accept-Language). What p(int),
// d(), e(), v() and y() report is not known from their only caller (they feed the device id's
// hash), so they report nothing (null).
package jp.co.valvilio.sdtd.deviceinformation.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 m() {
        return INSTANCE;
    }

    private static Context context() {
        return ApplicationHolder.a();
    }

    public String i() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String j() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSimOperatorName();
    }

    public String k() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }

    public Location n() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized String o() {
        SharedPreferences prefs = context().getSharedPreferences("device_information", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }

    public List<String> u() {
        List<String> locales = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo method : imm.getEnabledInputMethodList()) {
                for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(method, true)) {
                    String locale = subtype.getLanguageTag();
                    if (!locale.isEmpty() && !locales.contains(locale)) {
                        locales.add(locale);
                    }
                }
            }
        }
        return locales;
    }

    public String p(int which) {
        return null;
    }

    public String d() {
        return null;
    }

    public String e() {
        return null;
    }

    public String v() {
        return null;
    }

    public String y() {
        return null;
    }
}
