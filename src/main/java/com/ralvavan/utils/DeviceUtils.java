package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.ralvavan.utils.crypto.MD5;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers for screen metrics, device classification, install identifiers, network clock
 * offset and cross-package preferences.
 */
public class DeviceUtils
{
    private static final String PREF_NAME = "AFDeviceUtilsData";
    @Deprecated
    private static final String PREF_DEVICE_ID_KEY = "deviceID";
    private static final String PREF_DEVICE_UDID_KEY = "uuid";

    /**
     * Must stay in ascending order: getSmallestWidthCategory stops at the first entry greater than
     * its input.
     */
    private static int[] _smallestWidthCategoryList = {320, 480, 600, 720};
    /**
     * Null until the first getOpenUDID call, then reused for the rest of the process without
     * touching preferences again.
     */
    private static String sUDIDCache; /* Caching device id only for application lifecycle to avoid multiple retrieval process */
    /**
     * Created lazily by getOpenUDID; until then getDeprecatedUDID and clearDeprecatedUDID do
     * nothing.
     */
    private static UDIDProvider sUDIDProvider;

    private static final String LOG_TAG = "DeviceUtils";

    public static enum DeviceType
    {
        NONE(-1), PHONE(0), TABLET(1), TWENNER_TABLET(2);

        private int _type;

        private DeviceType(int pType)
        {
            _type = pType;
        }

        @Override
        public String toString()
        {
            // TWENNER_TABLET (2) and NONE (-1) both fall to the default and print as "None".
            switch (_type)
            {
                case 0:
                    return "Phone";
                case 1:
                    return "Tablet";
                default:
                    return "None";
            }
        }
    }

    public interface OnCheckDateDifferenceListener
    {
        public void onDateDifferenceChecked(long pDateDifference);
    }

    /**
     * <p>
     * Check if the device is running low on memory
     * </p>
     *
     * @return true if memory is low, else false
     */
    public static boolean hasLowMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        // Ratio of the heap ceiling to the heap currently reserved; it shrinks toward 1 as the
        // heap grows to its limit.
        float sizeRatio = (float)runtime.maxMemory() / (float)runtime.totalMemory();

        // Low when less than 5% headroom remains, e.g. max 256 MB over total 248 MB gives about
        // 1.032, which counts as low.
        return sizeRatio < 1.05;
    }


    /**
     * Get the deprecated device id saved in shared preferences
     *
     * @param context Android context
     * @return {String} UDID
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static String getDeprecatedUDID(Context context) {
        String udid = null;
        // Only works after getOpenUDID has installed the provider; before that this returns null
        // even if an old id is stored.
        if (sUDIDProvider instanceof ReliableUDID) {
            DeprecatedUDID p = new DeprecatedUDID(context);
            udid = p.getSaved();
        }
        return udid;
    }

    /**
     * Clear the deprecated device id
     *
     * @param context Android context
     */
    @SuppressWarnings("WeakerAccess")
    public static void clearDeprecatedUDID(Context context) {
        // Same precondition as getDeprecatedUDID: a no-op until getOpenUDID has run once.
        if (sUDIDProvider instanceof ReliableUDID) {
            DeprecatedUDID p = new DeprecatedUDID(context);
            p.clear();
        }
    }

    /**
     * Read device UUID to identify current installation
     *
     * @param context Android context
     * @return unique device id
     */
    @SuppressWarnings("unused")
    public static String getOpenUDID(Context context) {
        if (sUDIDProvider == null) {
            sUDIDProvider = new ReliableUDID(context);
        }
        // Order matters: a stored id wins over a fresh one, so the value stays stable across
        // launches once saved.
        if (sUDIDCache == null) {
            sUDIDCache = sUDIDProvider.getSaved();
            if (sUDIDCache == null) {
                sUDIDCache = sUDIDProvider.compute();
                // Saved asynchronously through apply(); the cache already holds the value, so
                // reads in this process do not wait for the write.
                sUDIDProvider.save(sUDIDCache);
            }
        }
        return sUDIDCache;
    }

    /**
     * get the screen diagonal size in inches
     *
     * @param pContext
     * @return diagonal in inches
     */
    public static float getDeviceDiagonalInches(Context pContext)
    {
        DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.densityDpi;
        // Divides each side by dpi to get inches, then applies Pythagoras; 1080x1920 at 480 dpi
        // gives 2.25 and 4.0, about 4.59 inches.
        return (float) Math.sqrt(Math.pow(widthPixels / density, 2.0) + Math.pow(heightPixels / density, 2.0));
    }

    public static DeviceType getDeviceType(Context pContext)
    {
        DeviceType result = DeviceType.PHONE;
        // check if 7" or 10" device
        int layout = pContext.getResources().getConfiguration().smallestScreenWidthDp;
        // 600dp and up is a tablet, 480 to 599 is TWENNER_TABLET, below 480 is a phone; isTablet
        // and isPhone both return false for the middle band.
        if (layout >= 600) result = DeviceType.TABLET;
        else if(layout >= 480) result = DeviceType.TWENNER_TABLET;
        else result = DeviceType.PHONE;
        return result;
    }

    public static boolean isTablet(Context pContext)
    {
        return getDeviceType(pContext) == DeviceType.TABLET;
    }

    public static boolean isPhone(Context pContext)
    {
        return getDeviceType(pContext) == DeviceType.PHONE;
    }

    /**
     * get the screen size
     *
     * @param pContext
     * @return rectangle of width/height
     */
    @Deprecated
    public static Rect getScreenPixelSize(Context pContext)
    {
        return new Rect(0, 0, pContext.getResources().getDisplayMetrics().widthPixels, pContext
            .getResources()
            .getDisplayMetrics().heightPixels);
    }

    public static int getScreenPixelWidth(Context pContext)
    {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDensity(Context pContext)
    {
        return pContext.getResources().getDisplayMetrics().densityDpi;
    }

    public static Point getDisplaySize(Context pContext)
    {
        Point size = new Point();
        WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    @SuppressLint("NewApi")
    public static int getSmallestScreenWithDP(Context pContext)
    {
        return pContext.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int getSmallestWidthCategory(int pSmallestWidth)
    {
        int  result = _smallestWidthCategoryList[0];
        // Advances while the input reaches the next threshold; 700 gives 600, 1000 gives 720, and
        // anything under 480, even 0 or negative, gives 320.
        for (int counter = 1; counter < _smallestWidthCategoryList.length && pSmallestWidth >= _smallestWidthCategoryList[counter]; counter++)
        {
            result = _smallestWidthCategoryList[counter];
        }
        return result;
    }

    public static boolean isInPortrait(Context pContext)
    {
        return pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * get the telephony unique device id
     *
     * @param pContext
     *            the context
     * @return the id
     */
    public static String getTelephonyDeviceID(Context pContext)
    {
        TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Throws SecurityException without READ_PHONE_STATE; DeprecatedUDID checks that permission
        // first.
        return manager.getDeviceId();
    }

    /**
     * get the wifi address
     *
     * @param pContext
     *            the context
     */
    public static String getWifiMacAdress(Context pContext)
    {
        WifiManager wm = (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }


    /**
     * Interface to read/write and compute a device id value
     */
    private interface  UDIDProvider {
        void save(String udid);
        void clear();
        String getSaved();
        String compute();
    }

    /**
     * Device UDID generated using ANDROID_ID instead of depending
     * on phone or wifi manager
     */
    private static class ReliableUDID implements UDIDProvider {
        Context _ctx;
        ReliableUDID(Context context){
            _ctx = context;
        }
        @Override
        public void save(String udid) {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            deviceInfos.edit().putString(PREF_DEVICE_UDID_KEY, udid).apply();
        }

        @Override
        public void clear() {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            deviceInfos.edit().remove(PREF_DEVICE_UDID_KEY).apply();
        }

        @Override
        public String getSaved() {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return deviceInfos.getString(PREF_DEVICE_UDID_KEY, null);
        }

        @SuppressLint("HardwareIds")
        @Override
        public String compute() {
            // ANDROID_ID is hashed so the stored value is a fixed-length hex string rather than
            // the raw setting.
            String androidId = Settings.Secure.getString(_ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return MD5.getHashString(androidId);
        }
    }

    /**
     * Former way to compute the device id, based on
     * phone id or wifi mac address
     *
     */
    private static class DeprecatedUDID implements UDIDProvider {
        Context _ctx;
        DeprecatedUDID(Context context){
            _ctx = context;
        }

        @Override
        public void save(String udid) {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            deviceInfos.edit().putString(PREF_DEVICE_ID_KEY, udid).apply();
        }

        @Override
        public void clear() {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            deviceInfos.edit().remove(PREF_DEVICE_ID_KEY).apply();
        }

        @Override
        public String getSaved() {
            SharedPreferences deviceInfos = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return deviceInfos.getString(PREF_DEVICE_ID_KEY, null);
        }
        /**
         * Get the unique device id, based on phone or wifi mac address
         *
         * @return String id
         */
        @Override
        public String compute()
        {
            String deviceUID = null;

            // Fallback chain: telephony id, then Wi-Fi MAC, then a random UUID. Only the last is
            // unhashed and differs on every call.
            boolean readPermission = ContextCompat.checkSelfPermission(_ctx, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            if (readPermission)
            {
                deviceUID = DeviceUtils.getTelephonyDeviceID(_ctx);
                if (!TextUtils.isEmpty(deviceUID))
                {
                    return MD5.getHashString(deviceUID);
                }
            }
            deviceUID = DeviceUtils.getWifiMacAdress(_ctx);
            if (!TextUtils.isEmpty(deviceUID)) {
                return MD5.getHashString(deviceUID);
            }
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Get official device time difference on a background thread
     * and pass it to the listener
     *
     * @param onCheckDateDifferenceListener receives the difference in milliseconds, -1 in case of error
     */
    @SuppressWarnings("unused")
    public static void getNetworkDateDifferenceAsync(final OnCheckDateDifferenceListener onCheckDateDifferenceListener)
    {
        // The result reaches the listener on the main thread through onPostExecute; a null
        // listener still lets the request run.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                // Stays -1 if the call throws, though getNetworkDateDifferenceSync already catches
                // its own errors and returns -1.
                Long result = -1l;
                try {
                    result =  getNetworkDateDifferenceSync();
                }  catch (Exception e) {
                    Logger.getInstance()
                            .log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                if (onCheckDateDifferenceListener != null) {
                    onCheckDateDifferenceListener.onDateDifferenceChecked(result);
                }
            }
        }.execute();

    }

    /**
     * <p>
     * Get official WS date
     * It has to be called on background thread
     * </p>
     *
     * @return value in milliseconds of difference between actual time and WS official one, -1 in case of error
     */
    public static Long getNetworkDateDifferenceSync()
    {
        // -1 means failure, which cannot be told apart from a genuine one millisecond lag behind
        // the server.
        Long timeDiff = -1L;

        HttpURLConnection con = null;
        try
        {
            final URL url = new URL("https://s3.amazonaws.com");
            con = (HttpURLConnection)url.openConnection();
            // HEAD is enough because only the Date response header is read.
            con.setRequestMethod("HEAD");
            con.connect();

            String date = con.getHeaderField("Date");
            // The HTTP date ends in "GMT"; turning it into a numeric offset lets the "z" pattern
            // parse it.
            date = date.replace("GMT", "+0000");

            // Locale.US keeps English day and month names parsing regardless of device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date ret = dateFormat.parse(date);

            Date today = new Date();

            // Positive when the server clock is ahead of the device.
            timeDiff = ret.getTime() - today.getTime();

            Logger.getInstance()
                    .log(LoggerInterface.Priority.DEBUG, "AnnotationManager", "Received Amazon WS date, time diff: "
                            + timeDiff + ", server: " + dateFormat.format(ret) + ", local: " + dateFormat.format(today));

        }
        catch (Exception e)
        {
            Logger.getInstance()
                    .log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
        finally
        {
            try
            {
                if (con != null)
                    con.disconnect();
            }
            catch (Exception e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            }
        }

        return timeDiff;
    }

    /**
     * <p>
     * Retrieve a SharedPreferences using another package context.
     * </p>
     * use with care
     *
     * @param pContext
     *            Application context
     * @param pFackaApplicationId
     *            Part of the other application package name ( ex : "com.library")
     * @param pName
     *            Name of the SharedPreferences file. If the file doesn't exist (or is not viewable), an empty one is create.
     *
     * @return An other SharedPreferences for this application.
     */
    public static SharedPreferences getReadableSharedPrefs(Context pContext, String pFackaApplicationId, String pName)
    {
        List<ApplicationInfo> list = pContext.getPackageManager().getInstalledApplications(0);
        SharedPreferences pref = null;
        Context otherContext = null;
        
        // Stops at the first prefix-matching package whose context could be created; order follows
        // the installed list.
        for (int cpt = 0; pref == null && cpt < list.size(); cpt++)
        {
            if (list.get(cpt).packageName.startsWith(pFackaApplicationId))
            {
                try
                {
                    
                    otherContext = pContext.createPackageContext(list.get(cpt).packageName, Context.CONTEXT_INCLUDE_CODE);
                    
                    // MODE_WORLD_READABLE is rejected on newer Android versions, so this call can
                    // throw there.
                    pref = otherContext.getSharedPreferences(pName, Context.MODE_WORLD_READABLE);
                }
                catch (PackageManager.NameNotFoundException | SecurityException e)
                {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :", e);
                }
            }
            
        }
        
        return pref;
    }
}
