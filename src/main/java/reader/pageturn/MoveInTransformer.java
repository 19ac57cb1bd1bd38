/*
 * Slides the incoming page in over a page that stays put. Pages on the negative side are pinned,
 * and pages on the positive side scroll normally. When overlay is enabled, the arriving page also
 * fades in through transformOverlay.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformer that move in the upper view over the lower views during the scroll.
 *
 * Both orientations are supported.
 */
public class MoveInTransformer extends BasePageTransformer
{

    @Override
    protected void transformOverlay(View overlay, float position) {
        // Runs after the orientation step, so this alpha overrides it; offset 0.8 gives 0.2 and
        // offset 0.2 gives 0.8.
        if (position > 0 && position < 1) {
            overlay.setAlpha(1 - position);
        } else {
            overlay.setAlpha(1);
        }
    }

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position <= 0) {
            // Clears any rotation or alpha left from before, then cancels the scroll so the
            // outgoing page holds still.
            resetView(page);
            page.setTranslationX(-position * pageWidth);
        } else if (position <= 1) {
            page.setAlpha(1);
            page.setTranslationX(0);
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
            page.setAlpha(1);
            page.setTranslationY(-position * pageHeight);
        } else if (position <= 1) {
            page.setAlpha(1);
            page.setTranslationY(0);
        }
    }
}
