package app.device;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import jp.co.valvilio.sdtd.deviceinformation.internal.ApplicationHolder;
import jp.co.valvilio.sdtd.deviceinformation.internal.a_2;

/**
 * Static class containing properties to identity device and interact
 * with the operating system.
 */
@Deprecated
public class DeviceInfo {

    // Caches the computed device ID.
    private static final StringBuilder idBuilder = new StringBuilder(44);

    /**
     * Get the device ID.
     * The device ID is computed once from device properties and settings and then cached.
     *
     * @return Returns a URL-safe base64 representation of the SHA-256 of the device's properties and settings.
     */
    public static String getDeviceId() {
        StringBuilder idBuilder = DeviceInfo.idBuilder;
        // Locking on the shared builder means concurrent first calls compute the ID once, and all
        // callers see the same value.
        synchronized (idBuilder) {
            // An empty builder means the ID has not been computed. Once set, the ID stays for the
            // life of the process, even if settings change later.
            if (idBuilder.length() == 0) {
                a_2 deviceInfo = getDeviceInfoProvider();
                Application application = getApplication();
                ContentResolver cr = application.getContentResolver();
                Configuration configuration = application.getResources().getConfiguration();
                String serial = (Build.SERIAL);
                // Sorting with a root-locale Collator makes the joined list independent of the
                // order the system reports, and it drops duplicate IDs.
                Set<String> inputMethods = new TreeSet<String>(Collator.getInstance(Locale.ROOT));
                InputMethodManager imm = (InputMethodManager)application.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no manager or no list, this entry becomes an empty string.
                if (imm != null) {
                    List<InputMethodInfo> methods = imm.getEnabledInputMethodList();
                    if (methods != null) {
                        for (InputMethodInfo method : methods) {
                            inputMethods.add(method.getId());
                        }
                    }
                }
                // The order and number of entries are part of the hash. Adding, removing or
                // reordering any entry changes the ID on every device.
                List<String> properties = new ArrayList<String>() {{
                    add(Build.BOARD);
                    add(Build.BRAND);
                    add(Build.DEVICE);
                    add(Build.HARDWARE);
                    add(Build.MANUFACTURER);
                    add(Build.MODEL);
                    add(Build.PRODUCT);
                    add(serial);
                    add(Integer.toString(configuration.mcc));
                    add(Integer.toString(configuration.mnc));
                    add(deviceInfo.p(1));
                    add(deviceInfo.p(4));
                    add(deviceInfo.p(2));
                    add(join(inputMethods, "\n"));
                    add(join(getDeviceInfoProvider().u(), "\n"));
                    add(Boolean.toString(DateFormat.is24HourFormat(application)));
                    add(DateFormat.getLongDateFormat(application).toString());
                    add(DateFormat.getTimeFormat(application).toString());
                    add(deviceInfo.d());
                    add(deviceInfo.e());
                    add(DeviceInfo.getNetworkType());
                    add(deviceInfo.y());
                    add(deviceInfo.v());
                    add(Float.toString(configuration.fontScale));
                    // Settings.getString returns null for an unset value, and join then appends
                    // the text "null".
                    add(Settings.System.getString(cr, Settings.System.TEXT_SHOW_PASSWORD));
                    add(Settings.System.getString(cr, "screen_brightness_mode"));
                    add(Settings.System.getString(cr, Settings.System.SCREEN_OFF_TIMEOUT));
                    add(Settings.Secure.getString(cr, Settings.Secure.TTS_DEFAULT_PITCH));
                    add(Settings.Secure.getString(cr, Settings.Secure.TTS_DEFAULT_RATE));
                    add(Settings.Secure.getString(cr, Settings.Secure.TTS_DEFAULT_SYNTH));
                    add(Settings.Secure.getString(cr, Settings.Secure.LOCATION_MODE));
                }};

                // Example: the entries a and b join to "a\n===\nb".
                String toHash = join(properties, "\n===\n");
                try {
                    idBuilder.setLength(0);
                    // The 32-byte digest encodes to 43 characters with no padding or newline,
                    // which fits the builder's capacity of 44.
                    idBuilder.append(Base64.encodeToString(
                            MessageDigest.getInstance("SHA-256").digest(toHash.getBytes(Charset.forName("UTF-8"))),
                            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                } catch (NoSuchAlgorithmException e) {
                    // Every Java platform must provide SHA-256, so this wraps the checked
                    // exception as unchecked.
                    throw new RuntimeException("SHA-256 not available!");
                }
            }
        }
        return idBuilder.toString();
    }

    /**
     * An empty collection gives "". A null item is appended as "null".
     */
    private static String join(Collection<String> input, String delimiter) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (String item : input) {
            if (!isFirst) {
                builder.append(delimiter);
            }
            builder.append(item);
            isFirst = false;
        }
        return builder.toString();
    }

    /**
     * Gets the identifier of the device.
     *
     * @return The identifier reported by the device information provider.
     */
    public static String getIdentifier() {
        return getDeviceInfoProvider().i();
    }

    public static Application getApplication() {
        return ApplicationHolder.a();
    }

    /**
     * Gets the SIM operator.
     *
     * @return SIM Operator.
     */
    public static String getSimOperator() {
        return getDeviceInfoProvider().j();
    }

    /**
     * Gets the current network type.
     *
     * @return The current network type.
     */
    public static String getNetworkType() {
        return getDeviceInfoProvider().k();
    }

    /**
     * Gets the raw time zone offset in minutes, with the sign inverted (UTC minus local time).
     *
     * @return The time zone offset in minutes.
     */
    public static int getTimezoneOffset() {
        // Uses the raw offset, so daylight saving is ignored. Example: at UTC+9 the raw offset is
        // 32,400,000 ms, which gives -540.
        return TimeZone.getDefault().getRawOffset() / -60000;
    }

    /**
     * Gets the current location that this device provides.
     *
     * @return The current device location.
     */
    public static Location getLocation() {
        return getDeviceInfoProvider().n();
    }

    /**
     * Gets the manufacturer and model of the device.
     *
     * @return The manufacturer and model, separated by a slash.
     */
    public static String getBuildFingerprint() {
        // Example: manufacturer X and model Y give "X/Y".
        return Build.MANUFACTURER + '/' + Build.MODEL;
    }

    /**
     * Gets the device info provider
     *
     * @return The Device info provider
     */
    private static a_2 getDeviceInfoProvider() {
        return a_2.m();
    }

    /**
     * Function to get UUID.
     *
     * @return The UUID reported by the device information provider.
     */
    public static String getUuid() {
        return getDeviceInfoProvider().o();
    }

    /**
     * @return A list of all enabled input methods.
     */
    public static List<String> getInstalledInputMethods() {
        return getDeviceInfoProvider().u();
    }
}
