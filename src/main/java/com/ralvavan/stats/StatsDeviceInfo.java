/*
 * Gathers device descriptors into one map, shared through a single lazily created instance. The
 * constructor records screen size, display language, SDK level, device type, an OpenUDID client
 * id, device code and manufacturer once. Each getParams call rewrites only the "cn" connection
 * entry before returning that same live map, so the connection reflects the current network state
 * while the other entries keep their construction-time values.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class StatsDeviceInfo {

    /**
     * Created on the first getInstance call and kept from then on; the context passed on that
     * first call is the one stored, and later contexts are ignored.
     */
    private static StatsDeviceInfo instance;
    private Context context;
    private String screenSize;
    private int screenWidth;
    private int screenHeight;
    HashMap<String, Object> params;

    private StatsDeviceInfo(Context context) {
        this.context = context;
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;
        // Pixels of the default display, measured once; for example a 1080 by 1920 display gives
        // "1080x1920".
        this.screenSize = screenWidth + "x" + screenHeight;

        params = new HashMap<String, Object>();

        params.put("screenSize", this.screenSize);
        params.put("lng", Locale.getDefault().getDisplayLanguage());
        params.put("os", Build.VERSION.SDK_INT);

        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(this.context);
        params.put("deviceType", deviceType.toString());
        params.put("idclient", DeviceUtils.getOpenUDID(this.context));
        params.put("mdl", Build.DEVICE);
        params.put("manufact", Build.MANUFACTURER);
    }

    /**
     * Builds a semicolon-separated list of the available connection kinds; a kind not handled by
     * the switch adds nothing.
     */
    private void putConnectionType() {
        Collection<ConnectionType> connTypes = NetworkUtils.getAvailableConnection(this.context);

        String cn = "";
        for (ConnectionType type : connTypes) {
            switch (type) {
                case WIFI:
                    cn += "wifi;";
                    break;
                case MOBILE:
                    cn += "gsm;";
                    break;
                case WIMAX:
                    cn += "wimax;";
                    break;
                case ETHERNET:
                    cn += "ethernet;";
                    break;
            }
        }

        if ("".equals(cn)) {
            cn = "offline";
        } else {
            // Drops the trailing separator, so WIFI then MOBILE gives "wifi;gsm;" and then
            // "wifi;gsm"; with no connection the value is "offline".
            cn = cn.substring(0, cn.length() - 1);
        }

        params.put("cn", cn);
    }

    public static StatsDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new StatsDeviceInfo(context);
        }

        return instance;
    }

    public HashMap<String, Object> getParams() {
        putConnectionType();
        return params;
    }
}
