package view.utils;

import android.text.TextUtils;

public final class NumberParser {

    // Yields 0 for an empty string and -1 for a string that is not a number.
    public static float parseFloat(final String string) {
        // Starts at -1 so that a failed parse returns -1; a real "-1" input cannot be told apart
        // from that failure.
        float floatValue = -1;
        if (!TextUtils.isEmpty(string)) {
            try {
                floatValue = Float.valueOf(string);
            } catch (NumberFormatException e) {
            }
        } else {
            floatValue = 0;
        }
        return floatValue;
    }

    public static int parseRoundedInt(final String string) {
        // Empty input gives 0 and non-numeric input gives -1 after rounding.
        return Math.round(parseFloat(string));
    }
}
