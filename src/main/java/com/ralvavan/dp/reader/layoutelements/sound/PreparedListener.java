/*
 * Forwards the player's prepared callback to the owning sound element, together with the task's
 * autoStart flag.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final PreparePlaybackTask task;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        task.owner.onMediaPrepared(mediaPlayer, task.autoStart);
    }

    PreparedListener(PreparePlaybackTask prepare) {
        task = prepare;
    }
}
