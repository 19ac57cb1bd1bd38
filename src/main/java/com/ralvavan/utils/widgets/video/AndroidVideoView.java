/*
 * Adapts VideoView to InterfaceVideo: VideoView's own methods meet most of the interface, and this
 * class adds the view itself, the last URI set and a seek flag.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * InterfaceVideo on Android's VideoView (a SurfaceView).
 */
public class AndroidVideoView extends VideoView implements InterfaceVideo
{
    private Uri _uri;
    private boolean _seeking;

    public AndroidVideoView(Context context)
    {
        super(context);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void setVideoURI(Uri uri)
    {
        // setVideoPath also passes through here, so getUri returns the parsed path.
        _uri = uri;
        super.setVideoURI(uri);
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

    @Override
    public void seekTo(int position)
    {
        // Set on every seek; only changeSeekState clears it.
        _seeking = true;
        super.seekTo(position);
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
}
