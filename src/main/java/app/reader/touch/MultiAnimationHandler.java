/*
 * Subclasses LayoutAnimationListener with overrides for the multiple-animation start, change, end
 * and stop events, each of which only forwards its arguments to the superclass, so behavior
 * matches the base listener.
 */
package app.reader.touch;

import android.content.Context;

import com.ralvavan.dp.reader.engine.LayoutAnimationListener;
import com.ralvavan.dp.reader.engine.ReaderView;

public class MultiAnimationHandler extends LayoutAnimationListener {


    /**
     * Context and view go straight to the base constructor.
     */
    public MultiAnimationHandler(Context context, ReaderView view) {
        super(context, view);
    }

    @Override
    public void onAnimationMultipleChanged(Object object, float[] values) {
        super.onAnimationMultipleChanged(object, values);
    }

    @Override
    public void onAnimationMultipleEnded(Object object) {
        super.onAnimationMultipleEnded(object);
    }

    @Override
    public void onAnimationMultipleStarted(Object object) {
        super.onAnimationMultipleStarted(object);
    }

    @Override
    public void onAnimationMultipleStopped(Object object) {
        super.onAnimationMultipleStopped(object);
    }
}
