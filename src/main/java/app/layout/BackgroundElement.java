/*
 * Paints a layout element's background from its gradient description when loadElement is called.
 * Gradient type 0 sets the plain color; type 1 builds a two-color GradientDrawable running left to
 * right, or top to bottom when the direction is "top". Whatever the type, loadElement ends by
 * marking the content state Loaded. The remaining lifecycle, bounds and event hooks do nothing,
 * getContentSize reports 0 and no event listener is supplied.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEGradientDescription;

public class BackgroundElement extends LayoutElement<LEGradientDescription> {

    public BackgroundElement(Context context) { super(context); }

    @Override public void loadElement() {
        int gradientType = description.getGradientType();
        if (gradientType == 0)
        {
            this.setBackgroundColor(description.getColor());
        } else if (gradientType == 1)
        {
            // color1 is the starting color and color2 the ending one along the chosen orientation.
            int[] colors = new int[2];
            colors[0] = description.getColor1();
            colors[1] = description.getColor2();
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            if ("top".equals(description.getGradientDirection()))
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            this.setBackgroundDrawable(gradientDrawable);
        } else if (gradientType == 2) // complex
        {
            ((Activity) this.getContext()).runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(BackgroundElement.this.getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG)
                         .show();
                }
            });
        }

        // Set after the branches, so the element reports loaded for every gradient type, including
        // ones that apply no background.
        this.setLoadContentState(Status.LoadState.Loaded);
    }

    public void onPrepare() { }

    @Override public void onStart() { }

    @Override public void resetState() { }

    @Override public void onStop() { }

    @Override public void destroyElement() { }

    protected long getContentSize() { return 0; }

    public void onBoundsChanged(Constants.Rect rect, Constants.Rect rect1) { }

    @Override public LayoutElementEventWellListener<?> getEventWellListener() { return null; }
}
