/*
 * Base for a per-page overlay view that holds the Page it was created for; subclasses supply
 * setModel to rebind it and activate.
 */
package overlay;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

public abstract class PageOverlay extends FrameLayout {

    protected Page model;

    public PageOverlay(Context context, Page model) {
        super(context);
        this.model = model;
    }

    public abstract void setModel(Page pageModel);

    public abstract void activate();

    public Page getModel() {
        return model;
    }
}
