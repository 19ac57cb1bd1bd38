/*
 * Reveals the next page by holding it in place while the current page, lifted above it, scrolls
 * away. With overlay enabled, the departing page also fades, but never below minAlpha.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformer that reveals the view below when the top view is about to leave the screen.
 *
 * Both orientations are supported.
 */
public class RevealTransformer extends BasePageTransformer
{
    /**
     * Static and non-final, so a change to it affects every instance.
     */
    protected static float minAlpha = 0.5f;

    @Override
    protected void transformOverlay(View overlay, float position) {
        if (position >= 1 || position <= -1 || position == 0) {
            overlay.setAlpha(1);
        } else if (position > -1 && position < 0) {
            // Offset -0.3 gives 0.7, and offset -0.8 is clamped to 0.5. Pages with positive
            // offsets keep whatever alpha the orientation step gave them.
            float alpha = Math.max(position + 1, minAlpha);
            overlay.setAlpha(alpha);
        }
    }

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position > 0) {
            page.setTranslationX(-position * pageWidth);

        } else {
            page.setTranslationZ(1);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
            return;
        }

        if (position > 0) {
            page.setTranslationY(-position * pageHeight);

        } else {
            page.setTranslationZ(1);
        }
    }
}
