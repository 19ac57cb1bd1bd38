/*
 * Plays a video into a TextureView through a MediaPlayer that it creates, prepares and releases
 * itself. openVideo runs from setVideoURI and from onSurfaceTextureAvailable and goes on only once
 * both a URI and a Surface exist, so the two can arrive in either order. Requests made before
 * preparation are kept: _startWhenPrepared for start and _seekWhenPrepared for seekTo, applied by
 * onPrepared after the caller's listener. suspend and surface destruction release the player but
 * keep the position, and resume opens it again from there.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * InterfaceVideo on a TextureView with its own MediaPlayer: it moves, fades and clips like any
 * view. The player is prepared once both the video and the surface are there; start() before that
 * plays as soon as it is prepared.
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener
{
    private MediaPlayer _player;
    private Surface _surface;
    private Uri _uri;
    private boolean _prepared;
    private boolean _startWhenPrepared;
    /**
     * Pending position in ms; 0 means no seek, and getCurrentPosition reports this value while
     * unprepared.
     */
    private int _seekWhenPrepared;
    private int _bufferPercentage;
    private boolean _seeking;

    private MediaPlayer.OnPreparedListener _onPreparedListener;
    private MediaPlayer.OnCompletionListener _onCompletionListener;
    private MediaPlayer.OnErrorListener _onErrorListener;

    public VideoTextureViewImpl(Context context)
    {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void setVideoURI(Uri uri)
    {
        _uri = uri;
        // A new video starts from the beginning.
        _seekWhenPrepared = 0;
        openVideo();
    }

    @Override
    public void setVideoPath(String path)
    {
        setVideoURI(Uri.parse(path));
    }

    @Override
    public Uri getUri()
    {
        return _uri;
    }

    private void openVideo()
    {
        // Without a URI or surface nothing opens yet; the later setVideoURI or
        // onSurfaceTextureAvailable call opens it.
        if (_uri == null || _surface == null)
        {
            return;
        }
        // Any earlier player is released first, so only one player exists at a time.
        release();
        _player = new MediaPlayer();
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The flag is set before the caller's listener runs, so calls made from that
                // listener reach the player.
                _prepared = true;
                if (_onPreparedListener != null)
                {
                    _onPreparedListener.onPrepared(mp);
                }
                if (_seekWhenPrepared != 0)
                {
                    mp.seekTo(_seekWhenPrepared);
                }
                if (_startWhenPrepared)
                {
                    mp.start();
                }
            }
        });
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Clearing the wish to play keeps a later preparation, as after resume, from
                // restarting a finished video.
                _startWhenPrepared = false;
                if (_onCompletionListener != null)
                {
                    _onCompletionListener.onCompletion(mp);
                }
            }
        });
        _player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                _startWhenPrepared = false;
                // Returning false, as when no listener is set, makes MediaPlayer call the
                // completion listener next.
                return _onErrorListener != null && _onErrorListener.onError(mp, what, extra);
            }
        });
        _player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                _bufferPercentage = percent;
            }
        });
        try
        {
            _player.setDataSource(getContext(), _uri);
            _player.setSurface(_surface);
            _player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e)
        {
            if (_onErrorListener != null)
            {
                // A failure to set the source or to start preparing is reported as
                // MEDIA_ERROR_UNKNOWN, and the player stays unprepared.
                _onErrorListener.onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release()
    {
        if (_player != null)
        {
            _player.reset();
            _player.release();
            _player = null;
        }
        // Every prepared-only call falls back to its unprepared branch from here on.
        _prepared = false;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        _onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        _onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        _onErrorListener = listener;
    }

    @Override
    public void start()
    {
        // Recorded even when unprepared, so onPrepared starts playback later.
        _startWhenPrepared = true;
        if (_prepared)
        {
            _player.start();
        }
    }

    @Override
    public void pause()
    {
        _startWhenPrepared = false;
        if (_prepared && _player.isPlaying())
        {
            _player.pause();
        }
    }

    /**
     * Keeps the position and lets the player go.
     */
    @Override
    public void suspend()
    {
        // The position is saved, and _startWhenPrepared is left as it is, so a video started and
        // not paused plays again after resume.
        _seekWhenPrepared = getCurrentPosition();
        release();
    }

    /**
     * Opens the video again where suspend() left it.
     */
    @Override
    public void resume()
    {
        // Acts only once the player is released; without a surface openVideo returns and
        // onSurfaceTextureAvailable reopens the video.
        if (_player == null)
        {
            int position = _seekWhenPrepared;
            openVideo();
            _seekWhenPrepared = position;
        }
    }

    @Override
    public void stopPlayback()
    {
        _startWhenPrepared = false;
        release();
    }

    @Override
    public void seekTo(int position)
    {
        if (_prepared)
        {
            // The flag is set only for a seek on a prepared player; an earlier seek is just
            // stored.
            _seeking = true;
            _player.seekTo(position);
        } else
        {
            _seekWhenPrepared = position;
        }
    }

    @Override
    public boolean isPlaying()
    {
        return _prepared && _player.isPlaying();
    }

    @Override
    public int getCurrentPosition()
    {
        return _prepared ? _player.getCurrentPosition() : _seekWhenPrepared;
    }

    @Override
    public int getDuration()
    {
        // -1 until the player is prepared.
        return _prepared ? _player.getDuration() : -1;
    }

    @Override
    public int getBufferPercentage()
    {
        // The last percentage from the buffering listener, or 0 when no player exists.
        return _player != null ? _bufferPercentage : 0;
    }

    /**
     * A TextureView draws in the view hierarchy: there is no separate surface to order.
     */
    @Override
    public void setZOrderOnTop(boolean onTop)
    {
    }

    @Override
    public void changeSeekState(boolean seeking)
    {
        _seeking = seeking;
    }

    public boolean isSeeking()
    {
        return _seeking;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        _surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // The player is let go before the surface it draws on is released.
        suspend();
        if (_surface != null)
        {
            _surface.release();
            _surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }
}
