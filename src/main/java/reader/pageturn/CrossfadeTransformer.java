/*
 * Crossfades two pages by holding each page in place against the pager's scroll and fading it by
 * its offset, the same way in either orientation; the overlay step does nothing.
 */
package reader.pageturn;

import android.view.View;

/**
 * Page transformer that crossfades pages as they scroll on top of each other.
 */
public class CrossfadeTransformer extends BasePageTransformer
{

    @Override
    protected void transformHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        // Pages at rest (offset 0) or more than one page away are restored to their defaults,
        // which clears anything left from an earlier transition.
        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
            return;
        }

        // Translating by minus the offset cancels the pager's scroll, so both pages occupy the
        // same spot on screen.
        page.setTranslationX(-position * pageWidth);

        if (position <= 1) {
            // Offset 0.25 gives the incoming page an alpha of 0.75.
            final float alpha = 1f - position;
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

        if (position <= 1) {
            final float alpha = 1f - position;
            page.setAlpha(alpha);
        }
    }

    @Override
    protected void transformOverlay(View page, float position) {
        //NOOP
    }
}
