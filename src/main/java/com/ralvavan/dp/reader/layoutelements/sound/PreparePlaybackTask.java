/*
 * Builds and prepares a MediaPlayer for a SoundLayoutElement, run as a task on the element's
 * shared background handler. It sets the owner's flags, registers the owner as active on its
 * channel, picks a data source from the source string and calls the blocking prepare().
 * PreparedListener carries autoStart on to owner.onMediaPrepared when the player reports it is
 * prepared. On any exception it shows an error caption, clears the recording state and reports
 * through owner.onError.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;

import java.io.File;
import java.io.FileInputStream;

import app.reader.stats.StringRes;

class PreparePlaybackTask implements Runnable {

    final SoundLayoutElement owner;
    final boolean autoStart;
    final String source;

    @Override
    public void run() {
        // Set before preparing; the catch below clears hasRecording again if preparation fails.
        owner.seekable = true;
        owner.hasRecording = true;
        MediaLayoutElement.registerActiveElement(owner.getLayoutElementDescription().getChannel(), owner);
        try {
            owner.mediaPlayer = new MediaPlayer();
            owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            owner.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            owner.mediaPlayer.setOnCompletionListener(owner);
            owner.mediaPlayer.setOnErrorListener(owner);
            owner.mediaPlayer.setLooping(owner.getLayoutElementDescription().isLoop());

            owner.controllerView.setCaption(owner.getLayoutElementDescription().getCaption());

            // Cleared so that only the descriptor branch leaves an open stream for unloadElement
            // to close.
            owner.sourceStream = null;
            if (source.startsWith("http://")) {
                owner.mediaPlayer.setDataSource(source);
            } else {
                Uri uri = Uri.parse(source);
                // A URI without a path component is handed to the context-based setter as it is.
                if (uri.getPath() == null) {
                    owner.mediaPlayer.setDataSource(owner.getContext().getApplicationContext(), uri);
                } else {
                    File f = new File(source);
                    // files inside the app's private directory are passed by descriptor
                    if (f.exists() && f.getAbsolutePath().startsWith(owner.getContext().getFilesDir().getAbsolutePath())) {
                        // The stream is stored on the owner because the descriptor must stay open
                        // while the player uses it.
                        owner.sourceStream = new FileInputStream(f);
                        owner.mediaPlayer.setDataSource(owner.sourceStream.getFD());
                    } else {
                        owner.mediaPlayer.setDataSource(owner.getContext().getApplicationContext(), uri);
                    }
                }
            }
            owner.mediaPlayer.prepare();
        } catch (Exception e) {
            owner.controllerView.setCaption(owner.getContext().getResources().getString(StringRes.RECORDING_ERROR));
            owner.controllerView.setAlwaysShown(false);
            owner.controllerView.setVisibility(View.VISIBLE);
            owner.controllerView.show();
            owner.hasRecording = false;
            owner.recordState = 0;

            e.printStackTrace();
            // what and extra are 0 because the failure came from this task and not from the
            // player.
            owner.onError(owner.mediaPlayer, 0, 0);
        }
    }

    PreparePlaybackTask(SoundLayoutElement sound, boolean useData, String sourceUrl) {
        owner = sound;
        autoStart = useData;
        source = sourceUrl;
    }
}
