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

	/** The hour and minute of the date in the device's time zone (the location workers' schedule). */
	public static TimeOfDay timeOfDay(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new TimeOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/** Minutes from one time of day to another on the same day: negative when the second is earlier. */
	public static long minutesBetween(TimeOfDay from, TimeOfDay to) {
		return (to.getHour() * 60L + to.getMinute()) - (from.getHour() * 60L + from.getMinute());
	}
}
