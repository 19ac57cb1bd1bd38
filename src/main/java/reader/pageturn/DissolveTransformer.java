/*
 * Dissolves the outgoing page over the incoming one. Both pages are pinned to the same spot, and
 * only the page on the negative side fades, while being drawn above the other.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformed that apply a Dissolve transition where pages are scrolling on top of each other.
 *
 * Dissolved transition is available in both orientations.
 */
public class DissolveTransformer extends BasePageTransformer
{

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        // Offsets of exactly -1 or 1 are reset as well, so a page that is a full page away keeps
        // no fade.
        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        page.setTranslationX(-position * pageWidth);

        if (position < 0) {
            // Offset -0.3 gives an alpha of 0.7; translationZ 1 raises this fading page above the
            // opaque page beneath it.
            page.setAlpha(position + 1);
            page.setTranslationZ(1);

        } else {
            page.setTranslationZ(0);
            page.setAlpha(1);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        page.setTranslationY(-position * pageHeight);

        if (position < 0) {
            page.setAlpha(position + 1);
            page.setTranslationZ(1);
        } else {
            page.setTranslationZ(0);
            page.setAlpha(1);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
