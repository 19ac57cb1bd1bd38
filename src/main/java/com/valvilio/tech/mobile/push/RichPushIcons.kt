package com.valvilio.tech.mobile.push

/**
 * Icons of rich notifications: the small icon used when the app gives none, and the audio play
 * and pause button images.
 */
internal object RichPushIcons {
    val smallIcon: Int = R.drawable.rich_push_small_icon
    val playIcon: Int = R.drawable.rich_push_play
    val pauseIcon: Int = R.drawable.rich_push_pause
}
