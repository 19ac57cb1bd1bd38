/*
 * Wraps a full-size PageLoadingView with a transparent background and binds it to the page at
 * construction.
 */
package overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Page;

@SuppressLint("ViewConstructor")
public class PageOverlayView extends PageOverlay {

    private PageLoadingView pageView;

    public PageOverlayView(Context context, Page pageModel) {
        super(context, pageModel);

        pageView = new PageLoadingView(context);

        addPageView();
        pageView.bindPage(pageModel);
    }

    private void addPageView() {
        pageView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(pageView, lp);
    }

    /**
     * Resets the spinner to indeterminate and stops following the page's load tracker, leaving the
     * current visibility as it is.
     */
    @Override
    public void activate() {
        pageView.resetProgress();
        pageView.unregisterListeners();
    }

    @Override
    public void setModel(Page pageModel) {
        pageView.setModel(pageModel);
    }
}
