/*
 * Divides by 1024 until the value drops below 1024 or TB is reached, then prints one decimal with
 * a dot in every locale.
 */
package format;

import java.util.Locale;

/**
 * Byte counts as short text: "512 B", "1.5 KB", "12.3 MB", "2.0 GB".
 */
public final class ByteSizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private ByteSizeFormat() {
    }

    public static String format(int bytes) {
        return format((long) bytes);
    }

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // Example: 1,572,864 bytes is divided twice to 1.5, giving "1.5 MB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
