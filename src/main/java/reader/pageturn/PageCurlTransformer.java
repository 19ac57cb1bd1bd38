/*
 * Pins the incoming page and curls the outgoing page away on top of it. Pages on the negative side
 * scroll normally, rotate and are drawn above, while pages on the positive side are held flat at
 * the centre.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformer that apply a page curl transition between pages.
 */
public class PageCurlTransformer extends BasePageTransformer
{

    public PageCurlTransformer() {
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
            page.setTranslationZ(1);
            page.setAlpha(1);
            // The expression -90 + 90 * (position + 1) equals 90 * position, so offset -0.5 gives
            // -45 degrees and the turn approaches -90 as the page leaves.
            page.setRotationY(-90 + 90 * (position + 1));

        } else if (position <= 1) {
            page.setTranslationZ(0);
            page.setRotationY(0);
            page.setTranslationX(-position * pageWidth);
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
            page.setTranslationZ(1);
            page.setAlpha(1);
            // This equals -90 * position, so offset -0.5 gives 45 degrees.
            page.setRotationX(90 - 90 * (position + 1));
        } else if (position <= 1) {
            page.setTranslationZ(0);
            page.setRotationX(0);
            page.setTranslationY(-position * pageHeight);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
