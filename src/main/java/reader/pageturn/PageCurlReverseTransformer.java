/*
 * Pins the outgoing page in place while the incoming page scrolls in and straightens. The incoming
 * page turns around its vertical axis in horizontal mode, or its horizontal axis in vertical mode,
 * by up to 90 degrees.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transform that apply a page curl transition between pages.
 */
public class PageCurlReverseTransformer extends BasePageTransformer
{

    public PageCurlReverseTransformer() {
        // Reported through isCustomDrawingOrder.
        customDrawingOrder = true;
    }

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position <= 0) {
            page.setRotationY(0);
            page.setTranslationX(-position * pageWidth);
        } else if (position <= 1) {
            // Offset 0.5 gives 45 degrees, and the turn shrinks to 0 as the page reaches the
            // centre.
            page.setRotationY(90 * position);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {

        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position <= 0) {
            page.setTranslationY(-position * pageHeight);
            page.setRotationX(0);
        } else if (position <= 1) {
            page.setRotationX(-90 * position);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
