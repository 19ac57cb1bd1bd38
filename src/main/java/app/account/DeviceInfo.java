/*
 * Collects device facts once, at construction: screen size, app version and build, newsstand and
 * tester flags, and two UDIDs. toParams turns them into the string map that the connect and
 * metadata requests send as "deviceInformation". The tester flag is written back to the
 * "DPConnectionSharedPreferences" file, where it is read again by the next construction.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private final Context context;

    private int screenWidth;
    private int screenHeight;

    private boolean appInfoAvailable;
    private String appVersionName;
    private int appBuild;
    private boolean newsstandCompatible;
    private boolean tester;

    private String openUdid;
    private String deprecatedUdid;


    DeviceInfo(Context context) {
        this.context = context;

        // Get screen size
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixel sizes of the default display at construction time; rotating later does not update
        // them.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // App version
        try {
            // Set before the lookup and reset to false if the package is not found, in which case
            // toParams leaves out appVersion and appBuild.
            appInfoAvailable = true;
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appBuild = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appInfoAvailable = false;
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DeviceInfo", "Error", e);
        }

        final SharedPreferences preferences = context.getSharedPreferences("DPConnectionSharedPreferences", Context.MODE_PRIVATE);
        // Stored as a string. Boolean.parseBoolean gives true only for "true", ignoring case, so a
        // missing key gives false.
        newsstandCompatible = Boolean.parseBoolean(preferences.getString("isNewsstandCompatible", "false"));

        // Tester option
        tester = preferences.getBoolean("isTester", false);

        // Device UDID (OpenUDID)
        openUdid = DeviceUtils.getOpenUDID(context);
        deprecatedUdid = DeviceUtils.getDeprecatedUDID(context);
    }

    public Map<String, String> toParams() {
        Map<String, String> map = new HashMap<String, String>();
        // Width comes first, then height: 1080 by 1920 gives "1080x1920".
        String screenSize = screenWidth + "x" + screenHeight;

        map.put("os", "Android");
        map.put("version", getOsVersion());
        map.put("modele", getDeviceModel());
        map.put("screenSize", screenSize);
        map.put("newsstand_compatible", String.valueOf(newsstandCompatible));

        if (appInfoAvailable) {
            map.put("appVersion", appVersionName);
            map.put("appBuild", String.valueOf(appBuild));
        }

        return map;
    }


    // Mutators

    void clearDeprecatedUdid() {
        // Clears both the stored UDID and the in-memory copy.
        DeviceUtils.clearDeprecatedUDID(context);
        deprecatedUdid = null;
    }

    void setTester(boolean tester) {
        // An unchanged value returns early, so preferences are written only when the flag flips;
        // apply writes asynchronously.
        if (this.tester == tester) {
            return;
        }

        this.tester = tester;
        final SharedPreferences preferences = context.getSharedPreferences("DPConnectionSharedPreferences", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isTester", this.tester).apply();
    }


    // Static getters

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }


    // Getters

    public String getDeprecatedUdid() {
        return deprecatedUdid;
    }

    public String getOpenUdid() {
        return openUdid;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public boolean isTester() {
        return tester;
    }

}
