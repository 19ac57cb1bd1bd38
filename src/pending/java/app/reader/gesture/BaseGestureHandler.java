/*
 * Common base for reader gesture handlers. It inherits empty navigation callbacks and holds an
 * Android OnGestureListener that subclasses feed synthetic taps to. It also defines TapFilter,
 * which GlasspaneGestureHandler and SingleTapGestureHandler consult to accept or reject a tap at a
 * container position.
 */
package app.reader.gesture;

import android.view.GestureDetector;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.EmptyNavigationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

public abstract class BaseGestureHandler extends EmptyNavigationListener implements EventWellLayout.EventWellLayoutListener
{
    public interface TapFilter
    {
        boolean shouldHandle(final LayoutContainer container, final Constants.Point2 position);
    }

    protected GestureDetector.OnGestureListener gestureListener;

    public BaseGestureHandler(GestureDetector.OnGestureListener listener)
    {
        gestureListener = listener;
    }

    public void setGestureListener(GestureDetector.OnGestureListener listener)
    {
        gestureListener = listener;
    }
}
