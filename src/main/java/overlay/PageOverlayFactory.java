/*
 * Gives the reader's page pager a PageOverlayView for each page, already bound to that page's
 * model.
 */
package overlay;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.model.Page;

public class PageOverlayFactory implements ILayoutPagerPageOverlayFactory {
    @Override
    public PageOverlay createOverlay(Context context, Page pageModel) {
        return new PageOverlayView(context, pageModel);
    }
}
