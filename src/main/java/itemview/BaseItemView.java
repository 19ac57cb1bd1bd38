package itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the store's item rows inflated from layouts (a frame, so a row can set a foreground over
 * its background).
 */
public class BaseItemView extends FrameLayout {

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
