/*
 * Fades the current page out and the next one in while both are held at the same place, so for a
 * moment neither page is visible. The fade speed comes from fadeFactor.
 */
package reader.pageturn;

import android.view.View;

/**
 * Pages transformer which fade out and fade in the current visible page while navigating.
 */
public class FadeThroughBlackTransformer extends BasePageTransformer
{

    /**
     * Static and non-final, so every instance shares it. At 2, each page is fully transparent once
     * it is half a page away from the centre.
     */
    private static float fadeFactor = 2f;

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
            return;
        }

        page.setTranslationX(-position * pageWidth);

        if (position <= 0) {
            // Offset -0.25 gives alpha 0.5 and offset -0.5 gives 0; beyond -0.5 the result goes
            // negative.
            final float alpha = fadeFactor * position + 1;
            page.setAlpha(alpha);
        } else if (position <= 1) {
            // Mirror of the branch above: offset 0.25 gives 0.5 and offset 0.5 gives 0.
            final float alpha = 1 - fadeFactor * position;
            page.setAlpha(alpha);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
            return;
        }

        page.setTranslationY(-position * pageHeight);

        if (position <= 0) {
            final float alpha = fadeFactor * position + 1;
            page.setAlpha(alpha);
        } else if (position <= 1) {
            final float alpha = 1 - fadeFactor * position;
            page.setAlpha(alpha);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
