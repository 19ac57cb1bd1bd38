/*
 * Lets touch gestures control an INavigationManager's playback. Scroll and scale touches pause a
 * running manager and report a play state through the optional PlaybackCallback. A double tap
 * either toggles zoom or sends a navigation event, chosen by the current ReadingMotion's name and
 * by whether the container handles the tapped point. Releasing a scroll or scale pauses again and,
 * for scale, clears the navigator state at its end. The reader mode is read once at construction.
 */
package app.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.EmptyNavigationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import motion.NavigationEvent;

public class NavigationGestureHandler extends EmptyNavigationListener implements EventWellLayout.EventWellLayoutListener
{
    private INavigationManager navigationManager;
    private ReaderActivity activity;
    private PlaybackCallback callback;
    private int readerMode;

    public interface PlaybackCallback {
        void onPlayStateChanged(boolean playing);
    }

    public NavigationGestureHandler(ReaderActivity activity, INavigationManager navigationManager, PlaybackCallback callback) {
        this.navigationManager = navigationManager;
        this.activity = activity;
        readerMode = activity.getDocument().getReadingConfig().getMode();
        this.callback = callback;
    }

    @Override
    public void onTouchDown(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction) {
        try
        {
            // Only scale and scroll gestures the container has not already handled are considered;
            // a manager that is not running is left alone.
            if (!container.isTouchHandled() && (gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical)))
            {
                container.hasNavigationTarget();

                if (navigationManager.isRunning())
                {
                    // The current motion is captured before pausing, and it decides the state
                    // reported below.
                    final ReadingMotion motion = navigationManager.getCurrentPosition();
                    navigationManager.pause();

                    if (callback != null)
                    {
                        // Reports true only if playback settings are active, readerMode equals
                        // ReflowSettings.sharedCounter and the motion name is not "730"; any other
                        // case reports false. With a null motion and the first two tests true,
                        // getName throws. The catch below absorbs it, so nothing is reported,
                        // though the manager is already paused.
                        if((activity.getDocument().getPlaybackSettings().isActive()) && (readerMode == ReflowSettings.sharedCounter) && (!motion.getName().equals("730"))) {
                            callback.onPlayStateChanged(true);
                        } else {
                            callback.onPlayStateChanged(false);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchUp(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction, final Constants.Point2 point)
    {
        try {
            // If the manager is running, "711" and "712" toggle zoom, "730" sends an event only
            // when the container handles the point, and other names do nothing. If it is not
            // running, the container must handle the point before anything is sent.
            if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap))
            {
                if (navigationManager.isRunning())
                {
                    final ReadingMotion motion = navigationManager.getCurrentPosition();
                    if (motion != null)
                    {
                        if (motion.getName().equals("711"))
                        {
                            navigationManager.toggleZoom(container);
                        }
                        else if (motion.getName().equals("730"))
                        {
                            if (container.isTouchHandled(point))
                            {
                                navigationManager.sendEvent(motion.getName(), container, point);
                            }
                        }
                        else if (motion.getName().equals("712"))
                        {
                            navigationManager.toggleZoom(container);
                        }
                    }
                }
                else
                {
                    if (container.isTouchHandled(point))
                    {
                        final ReadingMotion motion = navigationManager.getCurrentPosition();

                        if (motion != null)
                        {
                            // Example: a motion not named "730" gets an event with Direction.NONE
                            // and false, while "730" gets the container and tap point instead.
                            if (!motion.getName().equals("730"))
                            {
                                navigationManager.sendEvent(motion.getName(), NavigationEvent.Direction.NONE, false);
                            }
                            else
                            {
                                navigationManager.sendEvent(motion.getName(), container, point);
                            }
                        }
                    }
                }
            }
            else if ((gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical)))
            {
                // Scrolling sur une page event. On pause l'event si on est en
                // cours de playback.
                if (navigationManager.isRunning()) {
                    navigationManager.pause();
                }
                // After a scale, a navigator that reports it is at its end has its state cleared;
                // a null navigator skips this.
                if (gestureType.equals(ITouchEventWell.GestureType.Scale)) {
                    if (navigationManager.getNavigator() != null && navigationManager.getNavigator().isAtEnd()){
                        navigationManager.getNavigator().clearState();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureEnd(final ITouchEventWell eventWell, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction)
    {

    }

    @Override
    public void onGesture(final ITouchEventWell eventWell, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction, final Constants.Point2 point)
    {

    }
}
