/*
 * Touch listener for a WebViewElement whose gesture callbacks all return false, so it accepts,
 * handles and ends no gesture.
 */
package app.layout.webview;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Used to intercept touch events.
 */
public class WebViewEventListener extends LayoutElementEventWellListener<WebViewElement> {

    public WebViewEventListener(WebViewElement component) {
        super(component);
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction) {

        return false;
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction) {

        // Returning false here declines every gesture type and direction.
        return false;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction,
            Constants.Point2 p0Point) {
        return false;
    }


}
