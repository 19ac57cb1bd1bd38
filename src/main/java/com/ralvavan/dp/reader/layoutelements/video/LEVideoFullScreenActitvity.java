/*
 * Full-screen video activity that plays a video layout element's description and reports playback
 * back to the reader. onCreate reads the description from the intent and the reader context from a
 * shared extras registry, and finishes at once if no extras were stored for this class. Media
 * start, media pause and activity pause each post an event carrying the description and current
 * progress. backWithResult hands the playback position and playing state back to the caller. While
 * alive, the activity installs itself as the process-wide default uncaught exception handler and
 * restores the previous one in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.dp.reader.model.layoutelements.VideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.media.VideoActivity;

/**
 * Class for display full screen video from video layoutelement
 */
public class LEVideoFullScreenActitvity extends VideoActivity implements Thread.UncaughtExceptionHandler
{

    private VideoDescription description;
    private Thread.UncaughtExceptionHandler previousHandler;
    private AVEReaderContext readerContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The previous default handler is kept so uncaughtException can chain to it and onDestroy
        // can put it back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (getIntent() != null)
        {

            description = (VideoDescription) getIntent().getSerializableExtra("ExtraDescription");
        }

        // Extras are looked up by this activity's class, so they must be registered under that
        // class before launch; the first element is taken as the reader context.
        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEVideoFullScreenActitvity.class);
        if (extras != null && extras.length > 0)
        {
            readerContext = (AVEReaderContext) extras[0];
        }
        else
        {
            Log.e("LEPopupFSActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
        }
    }

    @Override
    protected void backWithResult(boolean cancelPress)
    {
        if (cancelPress)
        {

            // A cancel sets RESULT_CANCELED with no intent, so no position or description is
            // returned.
            setResult(RESULT_CANCELED);
        }
        else
        {

            Intent extraIntent = new Intent();
            // Position and playing state are read from the view just before finish, together with
            // the description, so they reflect the moment of leaving.
            extraIntent.putExtra("resultPosition", _videoView.getCurrentPosition());
            extraIntent.putExtra("resultIsPlaying", _videoView.isPlaying());

            extraIntent.putExtra("ExtraDescription", description);

            setResult(RESULT_OK, extraIntent);
        }

        finish();
    }

    @Override
    public void onMediaPaused()
    {
        super.onMediaPaused();

        if (readerContext != null)
        {
            // Each of the three hooks posts with its own event code; no event is posted when
            // onCreate found no reader context.
            EventBusHelper.postEvent(readerContext, 1062, description, getProgress());
        }
    }

    @Override
    public void onMediaStarted()
    {
        super.onMediaStarted();

        if (readerContext != null)
        {
            EventBusHelper.postEvent(readerContext, 1061, description, getProgress());
        }
    }

    @Override
    protected void onPause()
    {
        if (readerContext != null)
        {
            // Posted before super.onPause, with the progress as it stands at that moment.
            EventBusHelper.postEvent(readerContext, 1063, description, getProgress());
        }

        super.onPause();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + ex.getMessage() + ", the associated activity will be closed");
        ex.printStackTrace();

        // The activity is finished first, and then the exception is handed to the handler that was
        // the default before this one.
        finish();
        previousHandler.uncaughtException(thread, ex);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Puts back the handler saved in onCreate, so later uncaught exceptions no longer reach
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

}
