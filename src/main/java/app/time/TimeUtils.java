package app.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	public static String formatTimestamp(long seconds) {
		// Input is whole seconds since the epoch; it is widened to milliseconds for Date and
		// formatted in the device's default locale and time zone.
		final Date date = new Date(seconds * 1000);
		final DateFormat df = SimpleDateFormat.getDateTimeInstance();
		return df.format(date);
	}

	public static long secondsUntil(long timestamp) {
		return timestamp - nowUtcSeconds();
	}

	public static long nowUtcSeconds() {
		// Epoch milliseconds do not depend on the calendar's zone, so this equals
		// currentTimeMillis()/1000 truncated.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
	}

	public static long secondsFromNow(long secondsDelta) {
		return nowUtcSeconds() + secondsDelta;
	}
}
