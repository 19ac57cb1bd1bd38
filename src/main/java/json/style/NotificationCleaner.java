package json.style;

/**
 * Base class that JsonTextStyle names; no caller uses a member of it.
 */
public class NotificationCleaner {
}
