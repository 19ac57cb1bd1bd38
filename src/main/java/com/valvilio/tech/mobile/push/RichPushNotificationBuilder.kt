/*
 * Builds and posts custom-view notifications. The nested Builder gathers a channel, RemoteViews, a
 * click broadcast and an id; build copies the id and the compat builder into an instance whose
 * buildNotif or buildNotifWithDeleteIntent posts it. Calls that take RemoteViews change those
 * views in place and skip a null view.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import java.security.SecureRandom

internal class RichPushNotificationBuilder(
    private val context: Context,
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder?
) {

    internal companion object {

        /**
         * Does nothing below API 26 or when no channel with that id exists.
         */
        fun deleteChannel(context: Context, channelId: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelExists(
                    context,
                    channelId
                )
            ) {
                getNotificationManager(context).deleteNotificationChannel(channelId)
            }
        }

        private fun getNotificationManager(context: Context): NotificationManager =
            (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager

        private fun channelExists(context: Context, channelId: String?): Boolean =
            getNotificationManager(context).getNotificationChannel(channelId) != null

        /**
         * Each call returns a fresh Builder with id 0 and no content.
         */
        fun newBuilder(context: Context) = Builder(context)
    }

    /**
     * Putting the id into the action gives each notification its own delete intent, since request
     * code 0 is shared and PendingIntent matching ignores extras.
     */
    private fun createDeleteIntent(notificationId: Int): PendingIntent {
        val intent = Intent(
            context,
            RichPushAudioReceiver::class.java
        )
        intent.action = "DeleteNotification" + notificationId
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * setContent must have run on the Builder first. The delete broadcast goes to
     * RichPushAudioReceiver when the user dismisses the notification, and notify replaces any
     * notification with the same id.
     */
    fun buildNotifWithDeleteIntent() {
        getNotificationManager(context)
            .notify(
                notificationId,
                notificationBuilder?.setDeleteIntent(createDeleteIntent(notificationId))?.build()
            )
    }

    fun buildNotif() {
        getNotificationManager(context)
            .notify(
                notificationId,
                notificationBuilder?.build()
            )
    }

    internal class Builder(private val context: Context) {

        private var notificationId: Int = 0
        private var notificationBuilder: NotificationCompat.Builder? = null
        private var pendingIntent: PendingIntent? = null

        /**
         * Does nothing below API 26. An existing channel is left as it is, so the name and low
         * importance apply only when the channel is first created.
         */
        fun createChannel(channelId: String?) = apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel = NotificationChannel(
                    channelId,
                    "MutedChannel",
                    NotificationManager.IMPORTANCE_LOW
                )
                if (!channelExists(context, channelId)) {
                    getNotificationManager(context).createNotificationChannel(mChannel)
                }
            }
        }

        fun setContent(
            contentView: RemoteViews?,
            bigContentView: RemoteViews?,
            channelId: String,
            smallIconId: Int,
            contentTitle: String? = null
        ) = apply {
            // A smallIconId of -1 selects RichPushIcons.smallIcon, and auto-cancel removes the
            // notification when it is tapped.
            this.notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(if (smallIconId == -1) RichPushIcons.smallIcon else smallIconId)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setGroup(SecureRandom().toString())
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
        }

        /**
         * Reads the intent stored by setActionIntent, so call that first; otherwise no click
         * action is set.
         */
        fun setClickPendingIntent(contentView: RemoteViews?, viewId: Int) = apply {
            if (contentView != null && pendingIntent != null) {
                contentView.setOnClickPendingIntent(viewId, pendingIntent)
            }
        }

        /**
         * With request code 0, an intent with the same action resolves to the same PendingIntent,
         * and FLAG_UPDATE_CURRENT then replaces its extras.
         */
        fun setActionIntent(bundle: Bundle?, actionName: String?, pendingIntentFlag: Int) = apply {

            val intent = Intent(context,
                RichPushAudioReceiver::class.java)
            intent.action = actionName
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                pendingIntentFlag
            )
        }

        fun setText(contentView: RemoteViews?, viewId: Int, title: String?) = apply {
            if (contentView != null) {
                contentView.setTextViewText(
                    viewId,
                    title
                )
            }
        }

        fun setImageResource(contentView: RemoteViews?, viewId: Int, id: Int) = apply {
            if (contentView != null) {
                contentView.setImageViewResource(viewId, id)
            }
        }

        /**
         * Stays 0 when never set.
         */
        fun setNotificationId(notificationId: Int) = apply {
            this.notificationId = notificationId
        }

        /**
         * A missing bitmap shows the failure view instead of hiding it.
         */
        fun setImage(contentView: RemoteViews?, bitmap: Bitmap?) = apply {
            if (contentView != null) {
                if (bitmap != null) {
                    contentView.setImageViewBitmap(R.id.richmedia, bitmap)
                    RichPushComponentUtil.setFailureVisibility(contentView, false)
                } else {
                    RichPushComponentUtil.setFailureVisibility(contentView, true)
                }
            }
        }

        fun setProgress(
            bigContentView: RemoteViews?,
            progressbar: Int,
            audioDuration: Int,
            currentPosition: Int
        ) = apply {
            // A determinate bar showing currentPosition out of audioDuration.
            if (bigContentView != null) {
                bigContentView.setProgressBar(
                    progressbar,
                    audioDuration,
                    currentPosition,
                    false
                )
            }
        }

        /**
         * The Builder keeps its state after build, so it can be reused for later updates.
         */
        fun build() =
            RichPushNotificationBuilder(context, notificationId, notificationBuilder)
    }
}
