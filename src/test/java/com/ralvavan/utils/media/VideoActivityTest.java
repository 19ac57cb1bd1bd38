/*
 * Tests VideoActivity under Robolectric's shadows. With a path extra, it hands the address to its
 * video view, and taps toggle its controller layout between REMOVED and ADDED. After the activity
 * is stopped and restarted, a newly prepared player must be moved to where playback stood. Without
 * the extra, it finishes at once with RESULT_CANCELED. The test calls the shadow video view's
 * prepared listener itself, with players from preparedPlayer.
 */
package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.utils.DisplayStateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import view.utils.Pixels;

/**
 * The full screen video player: it plays the given address, a tap shows and hides its controls,
 * and it refuses to open without a video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() {
        // as the app's start does
        Pixels.initCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /**
     * A single touch-up at (10, 10), with down time and event time both set to now, passed in as
     * the confirmed tap.
     */
    private static MotionEvent tap() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
    }

    @Test
    public void playsTheStreamAndTapsToggleTheControls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.EXTRA_FILE_PATH, "http://video.example/clip.mp4");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();

        assertEquals(Uri.parse("http://video.example/clip.mp4"), activity._videoView.getUri());
        // The controls start out of the layout before any tap.
        assertEquals(DisplayStateType.REMOVED, activity._controllerLayout.getDisplayStateType());

        activity.onSingleTapConfirmed(tap());
        // A second of simulated time lets any show or hide animation run to its end before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity._controllerLayout.getParent() != null);
        assertEquals(DisplayStateType.ADDED, activity._controllerLayout.getDisplayStateType());

        activity.onSingleTapConfirmed(tap());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DisplayStateType.REMOVED, activity._controllerLayout.getDisplayStateType());
    }

    /** The video ready to play, as the platform hands it to the view's prepared listener. */
    private static MediaPlayer preparedPlayer() throws IOException {
        // prepare takes its timing from the MediaInfo the test registers for this same source.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("http://video.example/clip.mp4");
        player.prepare();
        return player;
    }

    @Test
    public void aVideoPutInTheBackgroundGoesOnWhereItWas() throws IOException {
        // Registers the clip with the shadow player: 60,000 ms long and prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.EXTRA_FILE_PATH, "http://video.example/clip.mp4")
                .putExtra(VideoActivity.EXTRA_AUTO_PLAY, true);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity._videoView.getView());
        video.getOnPreparedListener().onPrepared(preparedPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        // 42,000 ms, inside the 60,000 ms clip.
        activity.seekMediaTo(42000);

        controller.pause().stop().restart().start().resume();
        MediaPlayer again = preparedPlayer();
        video.getOnPreparedListener().onPrepared(again);
        shadowOf(Looper.getMainLooper()).idle();

        // The position is read from the second player, so the activity must carry 42,000 ms across
        // the stop and seek the new player when it is prepared.
        assertEquals(42000, again.getCurrentPosition());
    }

    @Test
    public void withoutAVideoItFinishesCancelled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        // Only create runs, since the activity is expected to finish right there.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
