/*
 * Formats a millisecond duration as a sign, then d, h, m and s units, then trailing milliseconds
 * (for example +1m5s20ms), and prints it, optionally left-padded to a field width. printPadded
 * holds a static lock around formatting and printing because every call writes the same shared
 * buffer. unitLength mirrors appendUnit, so the padded width can be measured before any character
 * is written.
 */
package app.util.pool;

import java.io.PrintWriter;

public final class DurationFormatter {
    private static final Object LOCK = new Object();
    /**
     * Grown to fieldLen when a wider field is requested; it is only written inside printPadded's
     * lock, since formatDuration has no other caller.
     */
    private static char[] buffer = new char[24];

    public static void printDelta(long time, long currentTime, PrintWriter pw) {
        // A zero time prints "--"; any other value prints time minus currentTime unpadded, so a
        // time 1500 ms after currentTime prints +1s500ms.
        if (time == 0L) {
            pw.print("--");
        } else {
            printPadded(time - currentTime, pw, 0);
        }
    }

    public static void printPadded(long time, PrintWriter pw, int fieldLen) {
        synchronized (LOCK) {
            int length = formatDuration(time, fieldLen);
            pw.print(new String(buffer, 0, length));
        }
    }

    private static int formatDuration(long duration, int fieldLen) {
        if (DurationFormatter.buffer.length < fieldLen) {
            DurationFormatter.buffer = new char[fieldLen];
        }

        char[] out = DurationFormatter.buffer;
        // Zero is written as a bare 0, right-aligned in the field, with no sign or unit; with
        // fieldLen 0 the loop is skipped and the result is "0".
        if (duration == 0) {
            int pos = 0;
            int padding = fieldLen - 1;
            while (pos < padding) {
                out[pos] = ' ';
                ++pos;
            }
            out[pos] = '0';
            return pos + 1;
        }
        char sign;
        if (duration > 0) {
            sign = '+';
        } else {
            sign = '-';
            duration = -duration;
        }

        // Repeated division splits the value into units; for example, 65020 ms gives 20 ms and 65
        // s, and then 1 m and 5 s.
        int millis = (int) (duration % 1000L);
        int seconds = (int) Math.floor((double) (duration / 1000L));
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (seconds > 86400) {
            days = seconds / 86400;
            seconds -= days * 86400;
        }
        if (seconds > 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        int pos = 0;
        // The trailing +1 counts the sign. Example: 1500 ms in a 10-wide field measures 2 for "1s"
        // and 5 for "500ms", plus 1, so two spaces precede "+1s500ms".
        if (fieldLen != 0) {
            int length = unitLength(days, 1, false, 0);
            length += unitLength(hours, 1, length > 0, 2);
            length += unitLength(minutes, 1, length > 0, 2);
            length += unitLength(seconds, 1, length > 0, 2);

            length += unitLength(millis, 2, true, length > 0 ? 3 : 0) + 1;
            // Left-pad with spaces up to the requested width
            while (length < fieldLen) {
                out[pos] = ' ';
                ++pos;
                ++length;
            }
        }
        out[pos] = sign;

        pos += 1;
        int start = pos;
        boolean padded = fieldLen != 0;
        // Leading zero units are skipped; once any unit is written, every later unit is written
        // too, zero-filled in a padded field, so one hour and five seconds prints +1h00m05s000ms
        // padded and +1h0m5s0ms unpadded.
        pos = appendUnit(out, days, 'd', pos, false, 0);
        pos = appendUnit(out, hours, 'h', pos, pos != start, padded ? 2 : 0);
        pos = appendUnit(out, minutes, 'm', pos, pos != start, padded ? 2 : 0);
        pos = appendUnit(out, seconds, 's', pos, pos != start, padded ? 2 : 0);
        // Milliseconds are always written; the 's' written after the 'm' suffix completes "ms".
        pos = appendUnit(out, millis, 'm', pos, true, padded && pos != start ? 3 : 0);
        out[pos] = 's';

        return pos + 1;
    }

    // Writes the amount followed by the suffix at pos and returns the position after it
    private static int appendUnit(char[] out, int amount, char suffix, int pos, boolean always, int zeroPad) {
        if (always || amount > 0) {
            int cur;
            // zeroPad 3 forces a hundreds digit; once one is written, pos differs from cur and the
            // tens digit follows even when it is zero, so 105 keeps its middle 0 and 5 with
            // zeroPad 3 prints 005.
            if (always && zeroPad >= 3 || amount > 99) {
                int digit = amount / 100;
                out[pos] = (char) (digit + '0');
                cur = pos + 1;
                amount -= digit * 100;
            } else {
                cur = pos;
            }
            if (always && zeroPad >= 2 || amount > 9 || pos != cur) {
                int digit = amount / 10;
                out[cur] = (char) (digit + '0');
                cur++;
                amount -= digit * 10;
            }
            out[cur] = (char) (amount + '0');
            cur++;
            out[cur] = suffix;
            pos = cur + 1;
        }
        return pos;
    }

    // Number of characters appendUnit writes for the same arguments
    private static int unitLength(int amount, int suffixLength, boolean always, int zeroPad) {
        if (amount <= 99 && (!always || zeroPad < 3)) {
            if (amount <= 9 && (!always || zeroPad < 2)) {
                // Only a zero amount that is not forced takes no space.
                if (!always && amount <= 0) {
                    return 0;
                }
                return suffixLength + 1;
            }
            return suffixLength + 2;
        }
        return suffixLength + 3;
    }

    public static void printDuration(long time, PrintWriter pw) {
        printPadded(time, pw, 0);
    }
}
