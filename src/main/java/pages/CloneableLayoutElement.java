package pages;

import android.content.Context;

import app.layout.BackgroundElement;

/**
 * The element of an action frame (CloneableLayoutDescription, an LEGradientDescription read by
 * LEActionFrameParser): drawn as the background element draws its gradient. Written from
 * LayoutElementFactory2.
 */
public class CloneableLayoutElement extends BackgroundElement {

    public CloneableLayoutElement(Context context) {
        super(context);
    }
}
