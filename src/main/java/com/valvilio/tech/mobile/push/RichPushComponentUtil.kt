/*
 * Turns rich push payload values into notification views and click actions. Lookup helpers map
 * payload strings (size names, button colors, template ids, style names) to text sizes, drawables,
 * layouts and spans. The setters then fill text, media alternative text and up to three buttons
 * into a RemoteViews. For each button, setExtendedButtons calls setButtonContent and then
 * setButtonClickAction, which picks one of the create*Intent builders by action type and Android
 * version. The click action string is also the extra key for the JSON message data, and
 * trackPushOpenCountEvent reads that data back through the intent's action.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.info.ContextExtension.getAssetsFilePath
import app.info.ContextExtension.getDrawableResourceId
import app.info.ContextExtension.getRawResourceId
import app.info.ContextExtension.isDarkMode
import app.info.PayloadUtil
import app.logging.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.push.model.richcomponent.Button
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.push.model.richcomponent.Text
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.lang.reflect.Type

@SuppressFBWarnings
internal object RichPushComponentUtil {
    /**
     * Tagged with the object's simple name; only parseNotificationId logs through it.
     */
    private val logger = Logger(RichPushComponentUtil::class.java.simpleName)

    /**
     * Maps the size name to a text size in sp.
     */
    fun getFontSize(expectedSize: String?): Double = when (expectedSize) {
        "xsmall" -> 7.0
        "small" -> 9.0
        "large" -> 13.0
        "xlarge" -> 15.0
        else -> 11.0
    }

    /**
     * Maps the button color to its background resource.
     */
    fun getBackgroundResForColor(color: String?): Int = when (color) {
        "#000000" -> R.drawable.rich_push_button_black
        "#006497" -> R.drawable.rich_push_button_blue
        "#047205" -> R.drawable.rich_push_button_green
        "#A35E04" -> R.drawable.rich_push_button_orange
        "#FFFFFF" -> R.drawable.rich_push_button_white
        else -> R.drawable.rich_push_button_default
    }

    /**
     * Sets failure visibility.
     */
    fun setFailureVisibility(contentView: RemoteViews, isFailed: Boolean) {
        // Exactly one of the two views is shown: on failure the rich media view is hidden and the
        // IMAGE_ID fallback image is shown instead.
        contentView.setViewVisibility(R.id.richmedia, if (isFailed) View.GONE else View.VISIBLE)
        contentView.setViewVisibility(R.id.IMAGE_ID, if (isFailed) View.VISIBLE else View.GONE)
    }

    /**
     * Creates an intent for the [actionName] with content from Extras Key [actionName].
     * The [extraValue] is the message data parsed to JSON string.
     */
    fun createBroadcastIntent(
        context: Context?,
        actionName: String?,
        extraValue: String?
    ): PendingIntent {
        // Explicit intent, so the broadcast reaches only RichPushActionsReceiver.
        val broadcastIntent = Intent(context, RichPushActionsReceiver::class.java)
        broadcastIntent.action = actionName
        // The action string doubles as the extra key, so a receiver can read the payload with
        // getStringExtra(intent.action) without knowing the key separately.
        broadcastIntent.putExtra(actionName, extraValue)
        // Every PendingIntent here uses request code 0, so they are told apart by their intent's
        // action and data. FLAG_UPDATE_CURRENT replaces the extras of an existing match, and a
        // mutability flag is required when targeting Android 12.
        return PendingIntent.getBroadcast(
            context,
            0,
            broadcastIntent,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )
    }

    /**
     * Creates `android.intent.action.VIEW` intent for [uri] which redirects to external app or browser.
     * This is applicable for Android Version 12 and above.
     */
    fun createViewUriIntent(context: Context?, uri: String?): PendingIntent {
        // All link buttons share ACTION_VIEW, so their PendingIntents differ only by the data URI;
        // two buttons with the same link resolve to the same PendingIntent.
        val viewUriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        viewUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(
            context,
            0,
            viewUriIntent,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )
    }

    /**
     * Creates intent for the [actionName] with content from Extras Key notificationId. This is applicable for
     * Android version 12 and above for Rich Push notifications. This method is used for launching the host application
     * with action name.
     */

    fun createLaunchActivityIntent(
        context: Context,
        actionName: String,
        messageData: Map<String, String?>,
        notificationId: String?
    ): PendingIntent {
        // Builds a launcher intent for the app's launch component with flags that clear the
        // existing task and start it fresh.
        val intent = Intent.makeRestartActivityTask(
            Intent(context.packageManager.getLaunchIntentForPackage(context.packageName))
                .component
        )
        intent.action = actionName
        intent.putExtra(
            actionName,
            Gson().toJson(messageData, Map::class.java)
        )
        // The id is stored under the action plus "notification_id", for example
        // "...button_01_actionlaunch_app42notification_id"; setButtonClickAction passes null here.
        intent.putExtra("${actionName}notification_id", notificationId)

        return PendingIntent.getActivity(context, 0, intent, FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE)
    }

    /**
     * Creates intent for the [actionName] with content from Extras Key [actionName].
     * The [link] is the uri of the link action.
     * The [messageData] is the message data parsed to JSON string.
     * This is applicable for Rich Push notifications and for Android version 11 and below.
     */
    fun createBroadcastUriIntent(
        context: Context?,
        actionName: String?,
        link: String?,
        messageData: Map<String, String?>
    ): PendingIntent {
        val linkIntent = Intent(context, RichPushActionsReceiver::class.java)
        linkIntent.action = actionName
        // The link goes under the action plus "uri", while the message JSON goes under the bare
        // action, so one intent carries both without key clashes.
        linkIntent.putExtra("${actionName}uri", link)
        linkIntent.putExtra(
            actionName,
            Gson().toJson(messageData, Map::class.java)
        )
        return PendingIntent.getBroadcast(
            context, 0, linkIntent, FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )
    }

    /**
     * Parse the [notificationId] into a integer, catches any parse error here.
     */
    fun parseNotificationId(notificationId: String): Int {
        // Decimal only: "42" gives 42, while "abc" or " 42" is logged and gives -1, which callers
        // must treat as an invalid id.
        return try {
            notificationId.toInt()
        } catch (e: NumberFormatException) {
            logger.errorWithCause(e, "Failed to parse notification id.", e)
            -1
        }
    }

    /**
     * Gets template layout id.
     */
    fun getTemplateLayoutId(templateId: String?) = when (templateId) {
        "template_banner_01" -> R.layout.rich_push_banner_01
        "template_banner_02" -> R.layout.rich_push_banner_02
        "template_extended_01" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            // On API 31 and above, extended templates 01, 02 and 04 switch to their _s layouts; 03
            // and the banners use one layout on every version. A null or unknown id gives -1,
            // which must be checked before inflating.
            R.layout.rich_push_extended_01_s else
            R.layout.rich_push_extended_01
        "template_extended_02" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            R.layout.rich_push_extended_02_s else
            R.layout.rich_push_extended_02
        "template_extended_03" -> R.layout.rich_push_extended_03
        "template_extended_04" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            R.layout.rich_push_extended_04_s else
            R.layout.rich_push_extended_04
        else -> -1
    }

    /**
     * The style name is matched exactly and is case-sensitive, and anything else gives NORMAL. The
     * span covers the whole text: ("Hi", "bold") gives "Hi" with a BOLD span over 0..2. Null text
     * gives an empty SpannableString with no span.
     */
    fun applyTextStyle(text: String?, type: String?): CharSequence? =
        when (type) {
            "italic" -> Typeface.ITALIC
            "bold" -> Typeface.BOLD
            "bold|italic" -> Typeface.BOLD_ITALIC
            else -> Typeface.NORMAL
        }.let {
            SpannableString(text ?: "").apply {
                text?.let { content ->
                    setSpan(StyleSpan(it), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

    fun cancelNotification(context: Context, notificationId: Int) {
        // The application context avoids holding the caller's own context for the system service
        // lookup.
        val notificationManager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    /**
     * Sets text in banner media content.
     */
    fun setMediaContent(
        context: Context,
        contentView: RemoteViews,
        media: Media,
        textViewId: Int
    ) {
        // Nothing is set unless alternativeText is present; size and color apply only together
        // with the text.
        media.alternativeText?.let { text ->
            contentView.setTextViewText(textViewId, text)
            // The size is a name, not a number: "large" gives 13sp, and an unknown name falls back
            // to 11sp.
            media.alternativeTextSize?.let { contentView.setTextViewTextSize(textViewId, TypedValue.COMPLEX_UNIT_SP, getFontSize(it).toFloat()) }

            // Empty or missing colors fall back to white in dark mode and black in light mode, so
            // alternative text always gets an explicit color.
            val color: String? = if (context.isDarkMode()) {
                if (media.alternativeTextColorDarkMode.isNullOrEmpty()) "#FFFFFF" else media.alternativeTextColorDarkMode
            } else {
                if (media.alternativeTextColor.isNullOrEmpty()) "#000000" else media.alternativeTextColor
            }
            color?.let {
                contentView.setTextColor(textViewId, PayloadUtil.parseColor(it))
            }
        }
    }

    /**
     * Sets button content.
     */
    fun setButtonContent(
        customBigContentView: RemoteViews,
        button: Button?,
        buttonId: Int,
        buttonTextId: Int
    ) {
        // The label and visibility are set before the style check, so a button with a null style
        // still shows its label but keeps the layout's default background and text color.
        customBigContentView.setTextViewText(buttonTextId, button?.label)
        customBigContentView.setViewVisibility(buttonId, View.VISIBLE)
        // Returns here when the button or its style is null.
        when (button?.style ?: return) {
            "dark" -> {
                // The background drawable comes from an exact uppercase hex match: "#006497" gives
                // the blue drawable, but "#006497" in lowercase gives the default.
                customBigContentView.setInt(
                    buttonTextId, "setBackgroundResource", getBackgroundResForColor(button.color)
                )
                // A "dark" style gets black text and a "light" style gets white text, whatever
                // background the color selected.
                customBigContentView.setTextColor(buttonTextId, Color.BLACK)
            }
            "light" -> {
                customBigContentView.setInt(
                    buttonTextId, "setBackgroundResource", getBackgroundResForColor(button.color)
                )
                customBigContentView.setTextColor(buttonTextId, Color.WHITE)
            }
            else -> {
                // For other styles only the text color is taken from button.color, and the
                // background is left as the layout defines it.
                if (!button.color.isNullOrEmpty()) {
                    customBigContentView.setTextColor(buttonTextId, PayloadUtil.parseColor(button.color.toString()))
                }
            }
        }
    }

    /**
     * Sets button click action.
     */
    private fun setButtonClickAction(
        context: Context,
        customBigContentView: RemoteViews,
        buttonId: Int,
        button: Button?,
        actionName: String,
        messageData: Map<String, String?>,
        notificationId: Int
    ) {
        // The action is the button prefix plus the type plus the notification id, for example
        // "...button_01_action" + "link" + 42. The id keeps PendingIntents of different
        // notifications distinct despite the shared request code 0.
        val clickPendingIntent = if (button?.action?.type != null) {
            when (button.action?.type) {
                "no_action" -> createBroadcastIntent(
                    context,
                    "$actionName${"no_action"}$notificationId",
                    Gson().toJson(messageData, Map::class.java)
                )
                "link" ->
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        // Below Android 12 a link tap goes through the broadcast receiver. From
                        // Android 12 the URI opens directly, because activities started from a
                        // receiver after a notification tap are blocked there.
                        createBroadcastUriIntent(
                            context,
                            "$actionName${"link"}$notificationId",
                            button.action?.uri,
                            messageData
                        )
                    } else {
                        createViewUriIntent(
                            context,
                            button.action?.uri
                        )
                    }
                "callback" ->
                    createBroadcastIntent(
                        context,
                        "$actionName${"callback"}$notificationId",
                        Gson().toJson(messageData, Map::class.java)
                    )
                else -> {
                    // Any unrecognized type is treated as launching the app, with the same version
                    // split as links.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        createBroadcastIntent(
                            context,
                            "$actionName${"launch_app"}$notificationId",
                            Gson().toJson(messageData, Map::class.java)
                        )
                    } else {
                        createLaunchActivityIntent(
                            context,
                            "$actionName${"launch_app"}$notificationId",
                            messageData, null
                        )
                    }
                }
            }
        } else {
            // A button with no action type always broadcasts a launch_app action, on every Android
            // version.
            createBroadcastIntent(
                context,
                "$actionName${"launch_app"}$notificationId",
                Gson().toJson(messageData, Map::class.java)
            )
        }
        // The click is bound to the button container id, not to its text view.
        customBigContentView.setOnClickPendingIntent(buttonId, clickPendingIntent)
    }

    /**
     * Sets extended buttons.
     */
    fun setExtendedButtons(
        context: Context,
        customBigContentView: RemoteViews,
        extended: Extended,
        messageData: Map<String, String?>,
        notificationId: Int
    ) {
        // Each button is handled only when present and visible; the others keep the layout's
        // visibility. The three blocks differ only in their view ids and action prefix.
        extended.button01?.takeIf { it.isVisible }?.let {
            val buttonId = R.id.BUTTON_01_ID
            setButtonContent(
                customBigContentView,
                it,
                buttonId,
                R.id.BUTTON_01_TEXT_ID
            )
            setButtonClickAction(context, customBigContentView, buttonId, extended.button01,
                "com.valvilio.tech.mobile.push.rich.button_01_action", messageData, notificationId)
        }
        extended.button02?.takeIf { it.isVisible }?.let {
            val buttonId = R.id.BUTTON_02_ID
            setButtonContent(customBigContentView, it, buttonId, R.id.BUTTON_02_TEXT_ID)
            setButtonClickAction(context, customBigContentView, buttonId, extended.button02,
                "com.valvilio.tech.mobile.push.rich.button_02_action", messageData, notificationId)
        }
        extended.button03?.takeIf { it.isVisible }?.let {
            val buttonId = R.id.BUTTON_03_ID
            setButtonContent(customBigContentView, it, buttonId, R.id.BUTTON_03_TEXT_ID)
            setButtonClickAction(context, customBigContentView, buttonId, extended.button03,
                "com.valvilio.tech.mobile.push.rich.button_03_action", messageData, notificationId)
        }
    }

    /**
     * Sets text content.
     */
    fun setTextContent(context: Context, contentView: RemoteViews?, text: Text?, textViewId: Int, viewId: Int) {
        // Does nothing if either the view or the text is null.
        if (contentView != null && text != null) {
            // With no style the content is written in the normal style.
            contentView.setTextViewText(textViewId, applyTextStyle(text.content, text.style))
            // The size is a name mapped by getFontSize, for example "xsmall" gives 7sp.
            text.size?.let {
                contentView.setTextViewTextSize(textViewId, TypedValue.COMPLEX_UNIT_SP, getFontSize(text.size).toFloat())
            }
            // In dark mode colorDarkMode wins when it is non-empty, otherwise color is used. With
            // neither set, the text keeps the layout's color.
            val foregroundColor: String? = if (context.isDarkMode() && !text.colorDarkMode.isNullOrEmpty()) text.colorDarkMode else (if (!text.color.isNullOrEmpty()) text.color else null)
            foregroundColor?.let {
                contentView.setTextColor(textViewId, PayloadUtil.parseColor(it))
            }

            // The background follows the same dark-mode fallback but is applied to the container
            // viewId, while the text color goes to textViewId.
            val backgroundColor: String? = if (context.isDarkMode() && !text.backgroundDarkMode.isNullOrEmpty()) text.backgroundDarkMode else (if (!text.background.isNullOrEmpty()) text.background else null)
            backgroundColor?.let {
                contentView.setInt(viewId, "setBackgroundColor", PayloadUtil.parseColor(it))
            }
        }
    }

    /**
     * Tracks push open count event for the [notificationId], if the [intent] has an action
     * and no event has been tracked yet for the notification id.
     */
    fun trackPushOpenCountEvent(context: Context, intent: Intent, notificationId: String?) {
        // Intents without an action carry no payload key, so nothing is tracked.
        if (intent.action != null) {

            // A TypeToken is needed so Gson can deserialize into a generic string map.
            val typeOfHashMap: Type = object : TypeToken<MutableMap<String, String?>?>() {}.type
            val collapseKeyStore = CollapseKeyProperties(context)
            // A notification counts as tracked only when a stored value exists and is not -1. A
            // missing id or a missing stored value means not tracked.
            val eventTracked = notificationId != null && collapseKeyStore.getValue(notificationId) != null &&
                java.lang.Long.parseLong(collapseKeyStore.getValue(notificationId).toString()) != -1L
            val messageData: MutableMap<String, String>? =
                Gson().fromJson(intent.getStringExtra(intent.action), typeOfHashMap)
            if (messageData != null && !eventTracked) {
                // The "_rich_template" key decides whether the open is reported as a rich template
                // event or a plain message event.
                if (messageData.containsKey("_rich_template")) {
                    PushEventTracker.trackRichTemplateEvent(messageData, PushEventTracker.getNotifyEvent())
                } else {
                    PushEventTracker.trackMessageEvent(messageData, PushEventTracker.getNotifyEvent())
                }
                // Expired entries are purged before checking, and the current time in milliseconds
                // is stored under the id so later taps on the same notification are not tracked
                // again.
                collapseKeyStore.removeExpired()
                if (!collapseKeyStore.hasValue(notificationId)) {
                    collapseKeyStore.setValue(notificationId, System.currentTimeMillis().toString())
                }
            }
        }
    }
}
