/*
 * Turns repeated notifications on one channel id into a single stacked summary. Each channel's
 * shown lines live in one SharedPreferences string: a JSON object keyed by channel number, each
 * value an array of title/content pairs. postStackedNotification loads the channel's array. When
 * the array is not empty, it makes the builder an inbox-style group summary with the new line
 * first and older ones newest-first. It then appends the new entry, saves, and posts with the
 * channel as the notification id. Clicks and dismissals come back here as broadcasts; onReceive
 * empties that channel's stack and then starts the wrapped intent, if one was given, as an
 * activity.
 */
package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralvavan.utils.JsonExplorer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class NotificationStackWrapper extends BroadcastReceiver
{
	private static final String LOG_TAG = "NotificationStackWrapper";

	/**
	 * Extra keys on the broadcast intents this receiver sends to itself; the two intent keys carry
	 * the caller's original Intent as a Parcelable.
	 */
	private static final String BUNDLE_KEY_CHANNEL = "notification_stack_wrapper_channel";
	private static final String BUNDLE_KEY_CONTENT_INTENT = "notification_stack_wrapper_content_intent";
	private static final String BUNDLE_KEY_DELETE_INTENT = "notification_stack_wrapper_delete_intent";

	public static final String INTENT_ACTION_CLICKED = "ralvavan_notification_clicked";
	public static final String INTENT_ACTION_CANCELLED = "ralvavan_notification_cancelled";

	private static final String SHARED_PREFS = "NotificationStackWrapperPrefs";
	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY = "displayed_notifications_list";

	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY = "title";
	private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY = "content";

	/**
	 * Each channel value serves three roles: the notification id, the PendingIntent request code,
	 * and, as a decimal string, the key of its stack in the stored JSON object.
	 */
	public static final int NOTIFICATION_CHANNEL_PUSH_ALERT = 11721611;
	public static final int NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT = 11721612;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED = 11721613;
	public static final int NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD = 11721614;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_CANCELED = 11721615;
	public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FAILED = 11721616;

	private static PendingIntent createPendingContentIntent(Context context, int channel, Intent originalContentIntent)
	{
		Intent intent = new Intent(context, NotificationStackWrapper.class);
		intent.putExtra(BUNDLE_KEY_CHANNEL, channel);
		intent.setAction(INTENT_ACTION_CLICKED);
		if (originalContentIntent != null)
		{
			intent.putExtra(BUNDLE_KEY_CONTENT_INTENT, originalContentIntent);
		}
		// Request code is the channel, so each channel has its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces its extras, meaning the last posted intent of that
		// channel wins for its stack.
		return PendingIntent.getBroadcast(context, channel, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static PendingIntent createPendingDeleteIntent(Context context, int channel, Intent originalDeleteIntent)
	{
		Intent intent = new Intent(context, NotificationStackWrapper.class);
		intent.putExtra(BUNDLE_KEY_CHANNEL, channel);
		intent.setAction(INTENT_ACTION_CANCELLED);
		if (originalDeleteIntent != null)
		{
			intent.putExtra(BUNDLE_KEY_DELETE_INTENT, originalDeleteIntent);
		}
		return PendingIntent.getBroadcast(context, channel, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static JsonArray loadDisplayedNotifications(Context context, int channel)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		String storagePrefsStr = sharedPrefs.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		// The channel is looked up by its decimal string, so 11721611 becomes key 11721611 as
		// text, matching what saveDisplayedNotifications writes; a missing or non-array value
		// yields a fresh empty array.
		JsonElement element = new JsonExplorer(storagePrefsStr).findArray(channel + "").getCurrentJsonElement();
		if (element == null || !element.isJsonArray())
			return new JsonArray();
		return element.getAsJsonArray();
	}

	public static void postStackedNotification(Context context, final int channel, NotificationCompat.Builder builder, int largeIcon, final int smallIcon, int color, String localTitle, String localContent, String stackedText, String remoteTitle, Intent remoteContentIntent, Intent remoteDeleteIntent)
	{
		if (builder == null)
			return;

		builder.setDeleteIntent(createPendingDeleteIntent(context, channel, remoteDeleteIntent));
		builder.setContentIntent(createPendingContentIntent(context, channel, remoteContentIntent));

		// -1 means keep the builder's own colour; the same sentinel applies to smallIcon.
		if (color != -1)
			builder.setColor(color);

		// This array is appended to and written back below, so it holds only the older entries
		// while the summary lines are built.
		final JsonArray displayedNotificationsArray = loadDisplayedNotifications(context, channel);
		int count = displayedNotificationsArray.size();

		// The first post on an empty channel is shown as the builder made it; only later posts
		// become a summary. With two stored entries count is 2 and the badge number becomes 3.
		if (count > 0)
		{
			builder.setNumber(count + 1);
			builder.setGroupSummary(true);

			Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
			if (largeIconBitmap != null)
				builder.setLargeIcon(largeIconBitmap);

			if (smallIcon != -1)
				builder.setSmallIcon(smallIcon);

			NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();

			bigTextStyle.setBigContentTitle(localTitle); //title
			bigTextStyle.setSummaryText(remoteTitle); //summary line

			//append current notification
			bigTextStyle.addLine(Html.fromHtml("<strong>" + localContent + "</strong>" + stackedText));
			// Entries are appended at the end, so walking backwards lists the newest older line
			// first; with count 2 the lines go new, index 1, index 0.
			for (int i = count - 1; i >= 0; i--)
			{
				// Stored entries keep localContent under the title key and stackedText under the
				// content key, so each older line renders in the same bold-then-plain form as the
				// new one; absent fields become empty text.
				bigTextStyle.addLine(Html.fromHtml("<strong>" + new JsonExplorer(displayedNotificationsArray).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, "") + "</strong>" +
						new JsonExplorer(displayedNotificationsArray).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, "")));
			}

			builder.setStyle(bigTextStyle);

			// NotificationCompat.Builder.extend applies the extender straight away, so the
			// summary's collapsed content text becomes stackedText.
			builder.extend(new NotificationCompat.Extender()
			{

				@Override
				public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
				{
					builder.setContentText(stackedText);
					return builder;
				}
			});
		}

		//save the notification data locally
		JsonObject notificationObject = new JsonObject();
		notificationObject.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, localContent);
		notificationObject.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, stackedText);
		displayedNotificationsArray.add(notificationObject);
		saveDisplayedNotifications(context, channel, displayedNotificationsArray);

		Notification notification = builder.build();
		// Using the channel as the id makes each post replace the previous notification on that
		// channel instead of adding another.
		NotificationManagerCompat.from(context).notify(channel, notification);
	}

	/**
	 * Rewrites the whole stored object with only this channel's array replaced, so other channels'
	 * arrays carry over. If the stored string fails to parse, it starts from an empty object and
	 * every other channel's stack is dropped on this write.
	 */
	private static void saveDisplayedNotifications(Context context, int channel, JsonArray newDisplayedNotifications)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		String storagePrefsStr = sharedPrefs.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		JsonObject displayedNotifications = new JsonObject();
		if (!TextUtils.isEmpty(storagePrefsStr))
		{
			try
			{
				displayedNotifications = new Gson().fromJson(storagePrefsStr, JsonObject.class);
			}
			catch (JsonSyntaxException e)
			{
				Log.d(LOG_TAG, "error parsing " + storagePrefsStr);
			}
		}

		displayedNotifications.add(channel + "", newDisplayedNotifications);
		editor.putString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, new Gson().toJson(displayedNotifications));
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Intent brodcastIntent = null;
		// Any other action leaves brodcastIntent null, so only the stack is cleared.
		if (action.contentEquals(INTENT_ACTION_CANCELLED))
			brodcastIntent = (Intent) intent.getParcelableExtra(BUNDLE_KEY_DELETE_INTENT);
		else if (action.contentEquals(INTENT_ACTION_CLICKED))
			brodcastIntent = (Intent) intent.getParcelableExtra(BUNDLE_KEY_CONTENT_INTENT);

		// A missing channel extra gives -1, and the clear below then writes an empty array under
		// key -1.
		int channel = intent.getIntExtra(BUNDLE_KEY_CHANNEL, -1);
		// The stack is emptied on click and on dismissal alike, so the next post on this channel
		// starts over as a plain, non-summary notification.
		saveDisplayedNotifications(context, channel, new JsonArray());

		if (brodcastIntent != null)
		{
			brodcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //this is mandatory for starting Activities from background
			context.startActivity(brodcastIntent);
		}
	}
}
