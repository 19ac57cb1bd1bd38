package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view that plays a video, whatever surface it draws on.
 */
public interface InterfaceVideo
{
    View getView();

    void setVideoURI(Uri uri);

    void setVideoPath(String path);

    Uri getUri();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void start();

    void pause();

    void suspend();

    void resume();

    void stopPlayback();

    void seekTo(int position);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    void setZOrderOnTop(boolean onTop);

    /**
     * @param seeking true while a seek runs, false once the player reports it complete
     */
    void changeSeekState(boolean seeking);
}
