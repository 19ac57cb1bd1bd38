/*
 * Flips pages around their centre axis. Each page is pinned in place and rotated in proportion to
 * its offset, and it is shown only while it is within half a page of the centre.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformer that apply a flip transitions between pages.
 *
 * This transition is in both horizontal and vertical orientations.
 */
public class FlipTransformer extends BasePageTransformer
{

    public FlipTransformer() {
        // Marks this transformer as needing a custom drawing order, which it reports through
        // isCustomDrawingOrder.
        customDrawingOrder = true;
    }

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        // Beyond half a page the page is hidden, so exactly one of two adjacent pages is opaque at
        // any moment; at offset 0.5 the page has turned 90 degrees and is edge-on.
        if (position <= -0.5f) {
            page.setAlpha(0);
        } else if (position <= 0.5f) {
            page.setAlpha(1);
            page.setTranslationX(-position * pageWidth);
            // Offset 0.25 gives a 45-degree turn.
            page.setRotationY(position * 180);
        } else {
            page.setAlpha(0);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position <= -0.5f) {
            page.setAlpha(0);
        } else if (position <= 0.5f) {
            page.setTranslationY(-position * pageHeight);
            page.setRotationX(-position * 180);
            page.setAlpha(1);
        } else {
            page.setAlpha(0);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
