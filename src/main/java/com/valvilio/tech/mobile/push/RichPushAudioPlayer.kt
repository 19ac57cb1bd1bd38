/*
 * Plays an audio URL with MediaPlayer and mirrors its state into a custom notification with a
 * play/pause button, elapsed and total time, and a progress bar. The caller binds the banner and
 * extended RemoteViews with bindContent, then drives play, pause and release. Play starts a
 * once-per-second main-thread loop that republishes progress through one shared notification
 * builder. The button sends AudioPlay or AudioPause plus the notification id to
 * RichPushAudioReceiver.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import com.valvilio.tech.mobile.push.model.richcomponent.Media
import app.logging.Logger
import app.info.ContextExtension.isDarkMode
import app.info.PayloadUtil
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class RichPushAudioPlayer(
    private val context: Context,
    private val notificationId: String,
    private val intent: Intent,
    private val channelId: String?,
    private val smallIconId: Int,
    url: String?
) {

    internal companion object RichPushAudioPlayerCompanion

    /**
     * Stays null when url is null, and then play and pause leave playback untouched.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set on completion and cleared by bindContent; while it is set, the progress bar drops its
     * 1000 ms lead.
     */
    private var completed = false
    /**
     * Both are in milliseconds and are copied from the player by refreshProgress, only while it is
     * playing; they stay zero until then.
     */
    private var duration: Int = 0
    private var position: Int = 0
    var bannerViews: RemoteViews? = null
        private set
    var extendedViews: RemoteViews? = null
        private set
    private val handler = Handler(Looper.getMainLooper())
    private val logger = Logger(RichPushAudioPlayer::class.java.simpleName)

    /**
     * Runs before the properties declared below it are initialized, so preparePlayer must not
     * touch progressUpdater or notificationBuilder.
     */
    init {
        preparePlayer(url)
    }

    /**
     * Refreshes and then reposts itself every 1000 ms; the loop ends only when pause, release or
     * completion removes it from the handler.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            refreshProgress()

            // Re-run after at 1 second from now
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * One Builder is reused for every update: each chain replaces its compat builder through
     * setContent, while the pending intent from the last setActionIntent carries over.
     */
    private val notificationBuilder: RichPushNotificationBuilder.Builder =
        RichPushNotificationBuilder.newBuilder(context)

    /**
     * A title of "Play" in any case shows the play icon, and anything else shows the pause icon.
     * Nothing is posted when channelId is null. setActionIntent must come before
     * setClickPendingIntent, which reads the intent it stores. Example: position 4000 and duration
     * 10000 show 00:04 / 00:10 with the bar at 5000; after completion the bar sits at 0.
     */
    private fun updateNotification(title: String, action: String) {
        if (channelId != null) notificationBuilder
            .setImageResource(
                extendedViews,
                R.id.PLAY_ID,
                if (title.equals("Play", ignoreCase = true)) RichPushIcons.playIcon else RichPushIcons.pauseIcon
            )
            .setText(
                extendedViews, R.id.audioPlayed, if (position < duration) formatTime(
                    position.toLong()
                ) else formatTime(
                    duration.toLong()
                )
            )
            .setText(
                extendedViews, R.id.audioAll,
                formatTime(
                    duration.toLong()
                )
            )
            .setProgress(
                extendedViews, R.id.audioProgress,
                duration,
                if (completed) position else position + 1000
            )
            .setActionIntent(null, action, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            .setClickPendingIntent(
                extendedViews,
                R.id.PLAY_ID
            )
            .createChannel(channelId)
            .setContent(
                bannerViews,
                extendedViews,
                channelId,
                smallIconId
            )
            .setNotificationId(RichPushComponentUtil.parseNotificationId(notificationId))
            .build().buildNotifWithDeleteIntent()
    }

    /**
     * Formats elapsed milliseconds as mm:ss by treating them as a GMT instant; hours are dropped,
     * so 75000 gives 01:15 and 3675000 also gives 01:15.
     */
    private fun formatTime(milliseconds: Long): String {
        return SimpleDateFormat("mm:ss", Locale.getDefault()).also {
            it.timeZone = TimeZone.getTimeZone("GMT+0")
        }.format(
            Date(milliseconds)
        )
    }

    /**
     * Updates the notification only if the player was actually playing, but always clears every
     * pending handler message, which stops the progress loop.
     */
    fun pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                updateNotification("Play", "AudioPlay$notificationId")
            }
        }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Each call counts a push open and posts the loop at once, so the first refresh does not wait
     * a second.
     */
    fun play() {
        mediaPlayer?.start()
        RichPushComponentUtil.trackPushOpenCountEvent(context, intent, notificationId)
        updateNotification("Pause", "AudioPause$notificationId")
        handler.post(progressUpdater)
    }

    fun release() {
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
        bannerViews = null
        extendedViews = null
        handler.removeCallbacks(progressUpdater)
    }

    /**
     * prepareAsync returns at once, and the player becomes ready later. If setDataSource throws,
     * the error is logged and mediaPlayer stays assigned but unprepared.
     */
    private fun preparePlayer(url: String?) {
        if (url != null) {
            val player = MediaPlayer()
            mediaPlayer = player
            player.apply {
                try {
                    setDataSource(url)
                    mediaPlayer?.prepareAsync()
                    mediaPlayer?.setOnCompletionListener { obj: MediaPlayer ->
                        onPlaybackComplete(
                            obj
                        )
                    }
                } catch (e: IOException) {
                    logger.errorWithCause(e, "Failed to initialized media player")
                } catch (e: IllegalArgumentException) {
                    logger.errorWithCause(e, "Failed to set data source")
                }
            }
        }
    }

    /**
     * MediaPlayer calls this when playback ends; it stops the loop and restores the play button
     * with its AudioPlay action.
     */
    private fun onPlaybackComplete(obj: MediaPlayer) {
        position = 0
        completed = true
        handler.removeCallbacksAndMessages(null)
        updateNotification("Play", "AudioPlay$notificationId")
    }

    /**
     * Does nothing when the payload has no banner, which leaves bannerViews as it was. The image
     * comes from BitmapCache under "banner" plus the notification id, so it shows only if it was
     * put there before this runs.
     */
    private fun bindBanner(audioContentParam: AudioContentParam) {
        val card = audioContentParam.banner
        card?.apply {
            bannerViews = RemoteViews(
                context.packageName,
                RichPushComponentUtil.getTemplateLayoutId(id)
            )
            bindMedia(
                media01,
                bannerViews,
                BitmapCache.get("banner" + notificationId)
            )
            RichPushComponentUtil.setTextContent(
                context,
                bannerViews,
                text01,
                R.id.TEXT01_ID,
                R.id.TEXT01_SIZE_ID
            )
            RichPushComponentUtil.setTextContent(
                context,
                bannerViews,
                text02,
                R.id.TEXT02_ID,
                R.id.TEXT02_SIZE_ID
            )
        }
    }

    /**
     * Works like bindBanner but for the expanded layout, which also shows the audio controls and
     * gets action buttons only when messageData is present; its cache key is "extended" plus the
     * notification id.
     */
    private fun bindExtended(audioContentParam: AudioContentParam) {
        val card = audioContentParam.extended
        card?.apply {
            extendedViews = RemoteViews(
                context.packageName,
                RichPushComponentUtil.getTemplateLayoutId(id)
            )
            extendedViews?.setViewVisibility(R.id.AUDIO_ID, View.VISIBLE)
            bindMedia(
                media01,
                extendedViews,
                BitmapCache.get("extended" + notificationId)
            )
            RichPushComponentUtil.setTextContent(
                context,
                extendedViews,
                text01,
                R.id.TEXT01_ID,
                R.id.TEXT01_SIZE_ID
            )
            RichPushComponentUtil.setTextContent(
                context,
                extendedViews,
                text02,
                R.id.TEXT02_ID,
                R.id.TEXT02_SIZE_ID
            )

            extendedViews?.let {
                audioContentParam.messageData?.let { data ->
                    RichPushComponentUtil.setExtendedButtons(
                        context,
                        it,
                        this,
                        data,
                        RichPushComponentUtil.parseNotificationId(notificationId)
                    )
                }
            }
        }
    }

    /**
     * The background is backgroundDarkMode in dark mode when that is non-empty, else background
     * when non-empty, and otherwise stays unchanged. With no cached bitmap the failure view is
     * shown and setMediaContent fills IMAGE_ID from the media; with a bitmap, it goes straight
     * into richmedia.
     */
    private fun bindMedia(media: Media?, contentView: RemoteViews?, bitmap: Bitmap?) {
        media?.apply {
            val backgroundColor =
                if (context.isDarkMode() && !backgroundDarkMode.isNullOrEmpty()) backgroundDarkMode else background.takeIf { !background.isNullOrEmpty() }
            if (contentView != null) {
                backgroundColor?.let {
                    contentView.setInt(
                        R.id.ACTION_ID, "setBackgroundColor", PayloadUtil.parseColor(
                            it.toString()
                        )
                    )
                }
                if (bitmap == null) {
                    RichPushComponentUtil.setFailureVisibility(contentView, true)
                    RichPushComponentUtil.setMediaContent(
                        context,
                        contentView,
                        this,
                        R.id.IMAGE_ID
                    )
                } else {
                    contentView.setImageViewBitmap(R.id.richmedia, bitmap)
                }
            }
        }
    }

    /**
     * Clears completed so the progress bar regains its 1000 ms lead for a new playback.
     */
    fun bindContent(audioContentParam: AudioContentParam) {
        completed = false
        bindBanner(audioContentParam)
        bindExtended(audioContentParam)
    }

    /**
     * Does nothing when the player is missing or not playing. Unlike updateNotification it sets no
     * action intent, so the button keeps the click intent already on extendedViews and always
     * shows the pause icon.
     */
    private fun refreshProgress() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                position = it.currentPosition

                duration = it.duration

                if (channelId != null) notificationBuilder
                    .setImageResource(extendedViews, R.id.PLAY_ID, RichPushIcons.pauseIcon)
                    .setText(
                        extendedViews, R.id.audioPlayed, if (position < duration) formatTime(
                            position.toLong()
                        ) else formatTime(
                            duration.toLong()
                        )
                    )
                    .setText(
                        extendedViews, R.id.audioAll,
                        formatTime(
                            duration.toLong()
                        )
                    )
                    .setProgress(extendedViews, R.id.audioProgress, duration, position + 1000)
                    .createChannel(channelId)
                    .setContent(
                        bannerViews,
                        extendedViews,
                        channelId,
                        smallIconId
                    )
                    .setNotificationId(RichPushComponentUtil.parseNotificationId(notificationId))
                    .build().buildNotifWithDeleteIntent()
            }
        }
    }
}
