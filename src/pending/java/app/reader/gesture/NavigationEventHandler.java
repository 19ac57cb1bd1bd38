/*
 * Connects touch start to the ReaderView: onStart calls engine.onTouchReleased(). The gesture and
 * gesture-end callbacks are empty, and all other navigation callbacks keep
 * EmptyNavigationListener's behaviour. The engine must be non-null, since onStart uses it without
 * a check.
 */
package app.reader.gesture;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.EmptyNavigationListener;
import com.ralvavan.dp.reader.model.Constants;

public class NavigationEventHandler extends EmptyNavigationListener implements EventWellLayout.EventWellLayoutListener
{
    protected ReaderView engine;

    public NavigationEventHandler(final ReaderView engine)
    {
        this.engine = engine;
    }

    @Override
    public void onStart()
    {
        engine.onTouchReleased();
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
