/*
 * Static helpers report facts about the device and the installed app: OS version and model from
 * Build, removable storage from the app's external files directories, screen size from display
 * metrics or the window manager's default display, the carrier name, and a user agent string.
 * getRemovableStorageDir is the single source for hasExternalStorage and isPathOnRemovableStorage.
 * getUserAgent appends the app version name from getAppVersionName to the WebView's own agent
 * string.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;

public class DeviceUtil {

    /**
     * Does nothing.
     *
     * @param context
     */
    public static void initDeviceInfo(Context context) {
    }

    /**
     * Check if device is a tablet.
     *
     * @param context
     * @return true if device is a tablet
     */
    public static boolean isTablet(Context context) {
        // The answer comes from a boolean resource, so it follows whichever resource qualifiers
        // the platform picks for the current configuration, not a size computed here.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static File getRemovableStorageDir() {
        // getExternalFilesDirs returns one entry per storage volume with the primary volume first,
        // and an entry can be null when its volume is not mounted.
        File[] appStorageDirs = MagazineApplication.getAppContext().getExternalFilesDirs(null);
        // With two or more volumes the second entry is taken as the removable one without further
        // checks; a null entry here reaches callers as no removable storage.
        if (appStorageDirs.length > 1) {
            return appStorageDirs[1];
        }
        // With a single volume, the primary directory counts only if the platform reports it
        // removable; the null check covers an unmounted volume.
        if (appStorageDirs[0] != null && Environment.isExternalStorageRemovable(appStorageDirs[0])) {
            return appStorageDirs[0];
        }
        return null;
    }

    public static boolean hasExternalStorage() {
        return getRemovableStorageDir() != null;
    }

    public static boolean isPathOnRemovableStorage(String path) {
        File externalDir = DeviceUtil.getRemovableStorageDir();
        if (externalDir != null) {
            AppLogger.instance.debug(path + " : " + externalDir.getAbsolutePath());
            // The test asks whether the storage directory's path begins with the given path, so a
            // parent such as "/storage" matches a directory like
            // "/storage/sdcard1/Android/data/…".
            return externalDir.getAbsolutePath().startsWith(path);
        }
        return false;
    }

    /**
     * @return screen width in dp
     */
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density and rounded: 1080 px at density 3.0 gives 360 dp.
        return Math.round(displayMetrics.widthPixels / displayMetrics.density);
    }

    public static Point getScreenSize(Context context, boolean isRealSize) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();

        // The real size includes system decorations such as the navigation bar, while getSize
        // reports only the area available to the app.
        if (isRealSize) {
            display.getRealSize(outSize);
        } else {
            display.getSize(outSize);
        }

        return outSize;
    }

    public static int[] getScreenSizeWithRatio(Context context, boolean isRealSize) {
        Point screenSize = getScreenSize(context, isRealSize);
        // The second value is 70 percent of the width, truncated: a width of 1080 gives 756; the
        // screen height is not used.
        return new int[]{screenSize.x, (int) (screenSize.x * 0.7)};
    }

    /**
     * Get user agent for WebView
     *
     * @return User Agent string
     */
    public static String getUserAgent(Context context) {
        String origUA = "";
        // Building a WebView can throw AndroidRuntimeException; the exception is logged and the
        // agent then starts from the empty string, so the result begins with a space.
        try {
            origUA = new WebView(context).getSettings().getUserAgentString();
        } catch (AndroidRuntimeException exception) {
            AppLogger.instance.logException(exception);
        }

        String appName = "ExampleReader";
        // The result has the form "<webview agent> ExampleReader-<package name>/<version name>".
        return origUA + " " + appName + "-" + context.getPackageName() + "/" + getAppVersionName(context);
    }

    /**
     * The name of the mobile network operator, or "" when there is none.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator name both give "".
        return telephony == null || telephony.getNetworkOperatorName() == null ? "" : telephony.getNetworkOperatorName();
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String versionNumber = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            // When the package lookup fails the empty string is returned after logging.
            AppLogger.instance.logException(exception);
        }

        return versionNumber;
    }
}
