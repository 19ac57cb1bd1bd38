package dates;

import android.content.Context;

import java.util.Date;

/**
 * Formats dates for display with the device's date format.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /**
     * Empty text for a null date.
     */
    public static String format(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }
}
