package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Makes the video views of the app.
 */
public final class VideoFactory
{
    private VideoFactory()
    {
    }

    /**
     * @return a video view on Android's own VideoView
     */
    public static InterfaceVideo getAndroidVideoView(Context context)
    {
        return new AndroidVideoView(context);
    }
}
