/*
 * Renders a rich push notification from a JSON template stored in the message data, building a
 * collapsed banner view and an expanded extended view as RemoteViews and posting them through
 * RichPushNotificationBuilder. showRichPushNotification drives the flow: it parses the template,
 * builds each view, attaches click intents, posts once unless an image is marked preload, and
 * records a RichPayload in a companion map keyed by notification id. Images resolve from
 * drawables, raw resources, assets or HTTP; every arriving image reposts the notification and
 * caches the bitmap. Audio sources are serialized into an AudioContentParam and handed straight to
 * RichPushAudioReceiver. Asynchronous image callbacks read the instance fields set during
 * showRichPushNotification, so one instance carries one notification's state.
 */
package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.RemoteViews
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Banner
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import app.logging.Logger
import payload.RichPayload
import app.info.ContextExtension.getAssetsFilePath
import app.info.ContextExtension.getDrawableResourceId
import app.info.ContextExtension.getRawResourceId
import app.info.ContextExtension.isDarkMode
import app.info.PayloadUtil

/**
 * Mutable per-notification state: fields written while views are built are read again later by
 * image callbacks, so one instance should not be shared between notifications.
 */
@SuppressFBWarnings
class RichPushNotification internal constructor(
    private val context: Context, private var notificationId: Int
) {
    companion object {
        /**
         * Message-data key whose value is the template JSON; a value of "{}" (any case) is treated
         * as no template.
         */
        internal const val RICH_TEMPLATE_KEY = "_rich_template"

        /**
         * Also used as the extra key under which sendActionBroadcast stores the notification id.
         */
        internal const val RICH_PUSH_ACTION = "com.valvilio.tech.mobile.push.rich.action"
        internal const val MEDIA_ACTION = "com.valvilio.tech.mobile.push.rich.media_action"
        internal const val BUTTON_01_ACTION = "com.valvilio.tech.mobile.push.rich.button_01_action"
        internal const val BUTTON_02_ACTION = "com.valvilio.tech.mobile.push.rich.button_02_action"
        internal const val BUTTON_03_ACTION = "com.valvilio.tech.mobile.push.rich.button_03_action"
        /**
         * Combined with ACTION_TYPE_LAUNCH_APP, giving "banner_containerlaunch_app", which
         * setActionClickIntent recognises by its launch_app substring.
         */
        internal const val BANNER_CONTAINER_ACTION = "banner_container"

        /**
         * Type values compared with media.action.type; pending-intent names are built as prefix +
         * type + id, e.g. MEDIA_ACTION + "link" + 42.
         */
        internal const val ACTION_TYPE_LAUNCH_APP = "launch_app"
        internal const val ACTION_TYPE_LINK = "link"
        internal const val ACTION_TYPE_OPEN_COUNT = "open_count"
        internal const val ACTION_TYPE_NO_ACTION = "no_action"
        internal const val ACTION_TYPE_CALLBACK = "callback"

        /**
         * Shared by all instances and keyed by the notification id as a string; entries are added
         * in showRichPushNotification and nothing here removes them.
         */
        private var richPayloadMap: MutableMap<String, RichPayload> = mutableMapOf()
        /**
         * Returns the same map object typed as read-only, so callers see later additions.
         */
        fun getRichPayloadMap(): Map<String, RichPayload> = richPayloadMap

        /**
         * Runs only inside setHttpImage's background task; any IOException from connecting or
         * reading propagates out of that task.
         */
        @Throws(IOException::class)
        private fun downloadBitmap(url: String?): Bitmap {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            return BitmapFactory.decodeStream(connection.inputStream)
        }
    }

    /**
     * Derives the id from the current time in whole seconds, so two instances created within the
     * same second share an id.
     */
    constructor(context: Context) : this(context, (abs(System.currentTimeMillis() / 1000)).toInt())

    private val logger = Logger(RichPushNotification::class.java.simpleName)
    /**
     * Reset on each show and reused by every later repost, including asynchronous image and error
     * callbacks.
     */
    private var bannerViews: RemoteViews? = null
    private var extendedViews: RemoteViews? = null
    private var banner: Banner? = null
    private var extended: Extended? = null
    private var audioSource: String? = null
    /**
     * Taken from the last image media processed; when true the initial post is skipped and the
     * notification appears only once an image is posted.
     */
    private var preload = false
    /**
     * Stays -1 unless setSmallIconId is called before showing.
     */
    private var smallIconId = -1
    /**
     * Overwritten by showRichPushNotification's argument, which may be null; a null channel
     * suppresses every post in this class.
     */
    private var channelId: String? = "FallbackChannelId"
    /**
     * Replaced only when showRichPushNotification receives a non-null map, so a null argument
     * keeps the previous data.
     */
    private var messageData: Map<String, String> = hashMapOf()
    /**
     * Set by the first HTTP image result for the banner and never reset here; used to drop late
     * placeholders.
     */
    internal val isBannerImageLoaded: AtomicBoolean = AtomicBoolean(false)
    internal val isExtendedImageLoaded: AtomicBoolean = AtomicBoolean(false)

    fun setSmallIconId(iconId: Int) {
        smallIconId = iconId
    }

    /**
     * Sends the notification id as a string under the RICH_PUSH_ACTION key; called once each time
     * an extended view is built.
     */
    @SuppressFBWarnings("ANDROID_BROADCAST")
    private fun sendActionBroadcast() {
        val intent = Intent(RICH_PUSH_ACTION)
        intent.putExtra(RICH_PUSH_ACTION, notificationId.toString())
        context.sendBroadcast(intent)
    }

    /**
     * Calls the receiver's handler directly instead of broadcasting, so audioSource, banner and
     * extended must already hold their current values when this runs.
     */
    @SuppressLint("VisibleForTests")
    private fun startAudioReceiver() {
        val intent = Intent(context, RichPushAudioReceiver::class.java)
        intent.action = "AudioCreate"
        intent.putExtra(
            "AudioContentParam", Gson()
                .toJson(
                    AudioContentParam(
                        notificationId, smallIconId, channelId,
                        audioSource, banner, extended, messageData
                    )
                )
        )
        // Snapshot of current state: later changes to these fields do not reach the receiver.
        RichPushAudioReceiver().handleAudioCreate(context, intent)
    }

    /**
     * Builds the open_count broadcast first as the fallback; it is returned for no_action, null or
     * unknown types and discarded otherwise.
     */
    private fun createActionPendingIntent(media01: Media): PendingIntent =
        RichPushComponentUtil.createBroadcastIntent(
            context,
            MEDIA_ACTION + ACTION_TYPE_OPEN_COUNT + notificationId, Gson().toJson(messageData, Map::class.java)
        ).let {
            when (media01.action?.type) {
                // Below Android 12 (S) launch_app uses a broadcast; from S on it builds an
                // activity intent instead.
                ACTION_TYPE_LAUNCH_APP -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    RichPushComponentUtil.createBroadcastIntent(
                        context,
                        MEDIA_ACTION + ACTION_TYPE_LAUNCH_APP + notificationId,
                        Gson().toJson(messageData, Map::class.java)
                    )
                } else {
                    RichPushComponentUtil.createLaunchActivityIntent(
                        context,
                        MEDIA_ACTION + ACTION_TYPE_LAUNCH_APP + notificationId, messageData,
                        notificationId.toString()
                    )
                }
                // Callback always goes out as a broadcast named MEDIA_ACTION + "callback" + id.
                ACTION_TYPE_CALLBACK -> RichPushComponentUtil.createBroadcastIntent(
                    context,
                    MEDIA_ACTION + ACTION_TYPE_CALLBACK + notificationId, Gson().toJson(messageData, Map::class.java)
                )
                // Link opens the action URI: through a broadcast carrying the URI before S, as a
                // view intent from S on.
                ACTION_TYPE_LINK -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    RichPushComponentUtil.createBroadcastUriIntent(
                        context,
                        MEDIA_ACTION + ACTION_TYPE_LINK + notificationId,
                        media01.action?.uri, messageData
                    )
                } else {
                    RichPushComponentUtil.createViewUriIntent(
                        context,
                        media01.action?.uri
                    )
                }
                else -> it
            }
        }

    /**
     * Requires both a valid banner and a valid extended layout; a banner-only template returns
     * false even though showRichPushNotification would still render its banner.
     */
    fun isRichPushNotification(messageData: Map<String, String>?): Boolean =
        parseTemplate(messageData)
            .let { hasBanner(it) && hasExtended(it) }

    fun showRichPushNotification(messageData: Map<String, String>?, channelId: String?) {
        // Cleared so views from an earlier call are never reposted with this message.
        bannerViews = null
        extendedViews = null
        this.channelId = channelId
        messageData?.let { this.messageData = it }
        // Below Android 8 (O) nothing is built, posted or recorded in the payload map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        else parseTemplate(messageData).let { template ->
            if (template == null) return
            else {
                // Banner is assigned before the extended view is built, so the audio parameter
                // serialized during that build already includes it.
                if (hasBanner(template)) {
                    banner = template.banner
                    bannerViews = buildBannerView(banner)
                    // The container name contains launch_app, so from S on a tap launches an
                    // activity; earlier it sends a broadcast.
                    setActionClickIntent(
                        bannerViews,
                        "${BANNER_CONTAINER_ACTION}${ACTION_TYPE_LAUNCH_APP}",
                        R.id.CONTAINER_ID, messageData
                    )
                }
                if (hasExtended(template)) {
                    extended = template.extended
                    extendedViews = buildExtendedView(extended)
                    // The extended container name has no launch_app, so its tap always goes
                    // through a PushEventTracker broadcast.
                    setActionClickIntent(
                        extendedViews,
                        "extended_container${ACTION_TYPE_OPEN_COUNT}",
                        R.id.CONTAINER_ID, messageData
                    )
                }
                // preload was set while the views were built; when true, posting waits for
                // notifyWithImage.
                if (!preload && channelId != null) {
                    // The AudioPlay intent is attached to the play control in the extended view.
                    RichPushNotificationBuilder.newBuilder(context)
                        .setActionIntent(
                            null, "AudioPlay$notificationId",
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        .setClickPendingIntent(extendedViews, R.id.PLAY_ID)
                        .setContent(bannerViews, extendedViews, channelId, smallIconId)
                        .setNotificationId(notificationId)
                        .build().buildNotifWithDeleteIntent()
                }
                // Recorded whenever a template parses, even if nothing was posted because of
                // preload or a null channel.
                richPayloadMap["$notificationId"] = RichPayload(
                    notificationId, smallIconId, channelId,
                    context.isDarkMode(), messageData
                )
            }
        }
    }

    /**
     * Layout comes from the banner id; only media01 of type "image" is used in the banner.
     */
    private fun buildBannerView(banner: Banner?): RemoteViews =
        RemoteViews(
            context.packageName,
            RichPushComponentUtil.getTemplateLayoutId(banner?.id)
        ).also { customContentView ->
            banner?.let {
                it.media01?.let { media ->
                    if (media.type == "image") {
                        // If the extended media is also an image, its preload value overwrites
                        // this one because the extended view is built afterwards.
                        preload = media.preload
                        RichPushComponentUtil.setMediaContent(
                            context, customContentView, media,
                            R.id.IMAGE_ID
                        )
                        applyBackgroundColor(customContentView, media)
                        customContentView.setOnClickPendingIntent(
                            R.id.ACTION_ID, createActionPendingIntent(
                                media
                            )
                        )
                        // The placeholder is requested before the real source; a drawable, raw or
                        // asset source posts synchronously while this view is still being built.
                        setPlaceholderImage(customContentView, media, "banner")
                        loadMediaSource(customContentView, media, "banner")
                    }
                }
                it.text01?.let { text01 ->
                    RichPushComponentUtil.setTextContent(
                        context,
                        customContentView,
                        text01, R.id.TEXT01_ID, R.id.TEXT01_SIZE_ID
                    )
                }
                it.text02?.let { text02 ->
                    RichPushComponentUtil.setTextContent(
                        context,
                        customContentView,
                        text02, R.id.TEXT02_ID, R.id.TEXT02_SIZE_ID
                    )
                }
            }
        }

    /**
     * Affects action names, cache keys and payload-map entries created afterwards; intents already
     * set on built views keep the old id.
     */
    internal fun setNotificationId(notificationId: Int) {
        this.notificationId = notificationId
    }

    /**
     * Layout comes from the extended id; texts, media, button visibility and buttons are applied
     * in that order.
     */
    private fun buildExtendedView(extended: Extended?): RemoteViews =
        RemoteViews(
            context.packageName,
            RichPushComponentUtil.getTemplateLayoutId(extended?.id)
        ).also { customContentView ->
            extended?.let {
                it.text01?.let { text01 ->
                    RichPushComponentUtil.setTextContent(
                        context,
                        customContentView,
                        text01, R.id.TEXT01_ID, R.id.TEXT01_SIZE_ID
                    )
                }
                it.text02?.let { text02 ->
                    RichPushComponentUtil.setTextContent(context, customContentView,
                        text02, R.id.TEXT02_ID, R.id.TEXT02_SIZE_ID
                    )
                }
            }
            setMediaComponent(customContentView)
            // With a "static" layout the three buttons are hidden but, being INVISIBLE rather than
            // GONE, keep their space.
            if (extended?.buttonLayout == "static") {
                customContentView.setViewVisibility(
                    R.id.BUTTON_01_ID,
                    View.INVISIBLE
                )
                customContentView.setViewVisibility(
                    R.id.BUTTON_02_ID,
                    View.INVISIBLE
                )
                customContentView.setViewVisibility(
                    R.id.BUTTON_03_ID,
                    View.INVISIBLE
                )
            }
            sendActionBroadcast()
            extended?.let {
                // Runs after the visibility changes; RemoteViews applies actions in order, so any
                // visibility it sets on the buttons wins.
                RichPushComponentUtil.setExtendedButtons(
                    context,
                    customContentView,
                    it, this.messageData, notificationId
                )
            }
        }

    /**
     * Handles media01 by type, then media02 audio independently.
     */
    internal fun setMediaComponent(customBigContentView: RemoteViews) {
        val media01 = extended?.media01

        media01?.let {
            // The placeholder is loaded whatever the media type, so audio media with a placeholder
            // still shows an image.
            setPlaceholderImage(customBigContentView, it, "extended")
        }

        when (media01?.type) {
            "image" -> {
                // Overwrites any preload value the banner set.
                preload = media01.preload
                applyBackgroundColor(customBigContentView, media01)
                RichPushComponentUtil.setMediaContent(
                    context,
                    customBigContentView, media01, R.id.IMAGE_ID
                )
                loadMediaSource(customBigContentView, media01, "extended")
                customBigContentView.setOnClickPendingIntent(
                    R.id.ACTION_ID, createActionPendingIntent(
                        media01
                    )
                )
            }
            "audio" -> {
                applyBackgroundColor(customBigContentView, media01)
                setupAudio(customBigContentView, media01)
            }
        }
        // If media01 and media02 are both mp3 audio, setupAudio runs twice and the receiver is
        // started twice, the second time with media02's source.
        applyAudioMedia(customBigContentView)
    }

    private fun applyAudioMedia(customBigContentView: RemoteViews) {
        extended?.media02?.let { media02 ->
            if (media02.type == "audio") {
                setupAudio(customBigContentView, media02)
            }
        }
    }

    /**
     * Accepts only sources whose URL extension is "mp3". Example: in dark mode with sourceDarkMode
     * "a.wav" and source "b.mp3", b.mp3 is chosen; with neither mp3, nothing happens and the audio
     * view keeps its layout visibility.
     */
    private fun setupAudio(customContentView: RemoteViews, media: Media) {
        val mediaSource =
            if (context.isDarkMode() && !media.sourceDarkMode.isNullOrEmpty() &&
                MimeTypeMap.getFileExtensionFromUrl(media.sourceDarkMode) == "mp3"
            ) {
                media.sourceDarkMode
            } else if (!media.source.isNullOrEmpty() &&
                MimeTypeMap.getFileExtensionFromUrl(media.source) == "mp3"
            ) {
                media.source
            } else {
                null
            }
        mediaSource?.let {
            audioSource = it
            startAudioReceiver()
            customContentView.setViewVisibility(R.id.AUDIO_ID, View.VISIBLE)
        }
    }

    /**
     * Prefers the dark background in dark mode when present, otherwise the light one; the colour
     * is set on the action view by method name.
     */
    private fun applyBackgroundColor(customBigContentView: RemoteViews, media: Media) =
        if (context.isDarkMode() && !media.backgroundDarkMode.isNullOrEmpty()) {
            media.backgroundDarkMode
        } else if (!media.background.isNullOrEmpty()) {
            media.background
        } else {
            null
        }.let {
            it?.let { color ->
                customBigContentView.setInt(
                    R.id.ACTION_ID, "setBackgroundColor",
                    PayloadUtil.parseColor(color)
                )
            }
        }

    /**
     * Loads the placeholder only when it differs from a non-empty source. Example: source "x" and
     * placeholder "x" with sourceDarkMode "y" still loads it via the dark check; with both sources
     * empty, nothing loads.
     */
    internal fun setPlaceholderImage(customContentView: RemoteViews, media: Media, templateType: String) {
        if (media.placeholder.isNullOrEmpty()) {
            logger.debug("The notification placeholder is null or empty")
        } else if (!media.source.isNullOrEmpty() && media.source != media.placeholder) {
            loadImage(customContentView, media.placeholder, templateType, true)
        } else if (!media.sourceDarkMode.isNullOrEmpty() &&
            media.sourceDarkMode != media.placeholder
        ) {
            loadImage(customContentView, media.placeholder, templateType, true)
        }
    }

    /**
     * Picks the dark source in dark mode when present, else the light source, and loads it as a
     * non-placeholder.
     */
    private fun loadMediaSource(customContentView: RemoteViews, media: Media, templateType: String) {
        val mediaSource =
            if (context.isDarkMode() && !media.sourceDarkMode.isNullOrEmpty()) {
                media.sourceDarkMode
            } else if (!media.source.isNullOrEmpty()) {
                media.source
            } else {
                null
            }

        mediaSource?.let { loadImage(customContentView, it, templateType, false) }
    }

    /**
     * The executor is a parameter so a different AsyncExecutor can be supplied; the returned
     * Future yields the downloaded bitmap.
     */
    internal fun setHttpImage(
        customView: RemoteViews,
        imageUrl: String?,
        templateType: String,
        isPlaceHolder: Boolean,
        pushUtil: AsyncExecutor = AsyncExecutor
    ): Future<Bitmap> = pushUtil.submit<Bitmap>({
        downloadBitmap(imageUrl)
    }, { result ->
        // A placeholder must not replace an image already shown for this template.
        val isAlreadyLoaded = if (templateType == "banner") {
            // Example: real image first sets the flag, then a placeholder gives true && true and
            // is dropped. Placeholder first gives false and shows; the real image then gives true
            // && false and still shows.
            isBannerImageLoaded.getAndSet(true) && isPlaceHolder
        } else {
            isExtendedImageLoaded.getAndSet(true) && isPlaceHolder
        }

        if (!isAlreadyLoaded) {
            notifyWithImage(customView, result, templateType)
        }
    }, { error ->
        logger.errorWithCause(
            error,
            context.getString(R.string.mobile_messaging_message_load_image_error)
        )
        // On failure the failure views become visible and the notification is reposted without an
        // image, using the banner's first text.
        RichPushComponentUtil.setFailureVisibility(customView, true)
        channelId?.let { channel ->
            RichPushNotificationBuilder.newBuilder(context)
                .setActionIntent(
                    null, "AudioPlay$notificationId",
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                .setClickPendingIntent(extendedViews, R.id.PLAY_ID)
                .setContent(bannerViews, extendedViews, channel, smallIconId, banner?.text01?.content)
                .setNotificationId(notificationId)
                .build().buildNotifWithDeleteIntent()
        }
    })

    /**
     * Resolution order is drawable, raw resource, asset file, then URL; a null source does
     * nothing.
     */
    private fun loadImage(
        customContentView: RemoteViews,
        source: String?,
        templateType: String,
        isPlaceholder: Boolean
    ) {
        if (source == null) return
        when {
            // The resource id is looked up twice, once to test and once to decode.
            context.getDrawableResourceId(source) != 0 -> notifyWithImage(
                customContentView,
                BitmapFactory.decodeResource(
                    context.resources,
                    context.getDrawableResourceId(source)
                ), templateType
            )
            context.getRawResourceId(source) != 0 -> notifyWithImage(
                customContentView,
                BitmapFactory.decodeResource(
                    context.resources,
                    context.getRawResourceId(source)
                ), templateType
            )
            // Assets are tried only when the source has no "http" substring, e.g. "images/a.png";
            // the check is case-sensitive.
            !source.contains("http") &&
                context.getAssetsFilePath(source) != null -> {
                context.getAssetsFilePath(source)?.let { file ->
                    notifyWithImage(
                        customContentView,
                        BitmapFactory.decodeFile(File(file).absolutePath), templateType
                    )
                }
            }
            else -> {
                val fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(source)
                if (!fileExtension.contains("jpg") && !fileExtension.contains("jpeg") &&
                    !fileExtension.contains("png")
                ) {
                    logger.debug(context.getString(R.string.mobile_messaging_message_not_supported))
                    RichPushComponentUtil.setFailureVisibility(customContentView, true)
                } else {
                    setHttpImage(customContentView, source, templateType, isPlaceholder)
                }
            }
        }
    }

    /**
     * Reposts the whole notification under the same id with the bitmap set on the given view;
     * nothing is posted when channelId is null.
     */
    private fun notifyWithImage(customView: RemoteViews, bitmap: Bitmap?, templateType: String) {
        channelId?.let {
            RichPushNotificationBuilder.newBuilder(context)
                .setActionIntent(
                    null, "AudioPlay$notificationId",
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                .setClickPendingIntent(extendedViews, R.id.PLAY_ID)
                .setImage(customView, bitmap)
                .setContent(bannerViews, extendedViews, it, smallIconId, banner?.text01?.content)
                .setNotificationId(notificationId)
                .build().buildNotifWithDeleteIntent()
        }
        // Cached under the template type plus id, e.g. "banner42", even when the bitmap is null or
        // nothing was posted.
        BitmapCache.put("$templateType$notificationId", bitmap)
    }

    /**
     * The pending-intent name is actionName + id, e.g. "banner_containerlaunch_app42"; a null
     * contentView means no click handler is set.
     */
    private fun setActionClickIntent(
        contentView: RemoteViews?,
        actionName: String,
        id: Int,
        data: Map<String, String>?
    ) {
        val intent =
            if (actionName.contains(ACTION_TYPE_LAUNCH_APP) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RichPushComponentUtil.createLaunchActivityIntent(
                    context, actionName + notificationId, data.orEmpty(),
                    notificationId.toString()
                )
            } else {
                PushEventTracker.createBroadcastIntent(
                    context,
                    actionName + notificationId, notificationId.toString(), data
                )
            }
        contentView?.setOnClickPendingIntent(id, intent)
    }

    /**
     * A banner counts only if its id maps to a layout; getTemplateLayoutId returns -1 for unmapped
     * ids.
     */
    private fun hasBanner(template: Template?): Boolean =
        template?.let {
            it.banner != null && RichPushComponentUtil.getTemplateLayoutId(it.banner?.id) != -1
        } ?: false

    private fun hasExtended(template: Template?): Boolean =
        template?.let {
            it.extended != null && RichPushComponentUtil.getTemplateLayoutId(it.extended?.id) != -1
        } ?: false

    /**
     * Null data or a missing key gives null; malformed JSON makes Gson throw JsonSyntaxException,
     * which reaches the caller.
     */
    private fun parseTemplate(messageData: Map<String, String>?): Template? =
        messageData?.let {
            it[RICH_TEMPLATE_KEY]?.let { template ->
                if (!template.equals("{}", ignoreCase = true)) Gson().fromJson(
                    template,
                    Template::class.java
                ) else null
            }
        }

}
