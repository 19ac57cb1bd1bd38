/*
 * Declares a single callback receiving the touched container, its page model, the touch point and
 * the gesture type.
 */
package app.reader.touch;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public interface TouchCallback {
    void onTouch(LayoutContainer container, ReadingMotion page, Constants.Point2 touchPoint, ITouchEventWell.GestureType gestureType);
}
