package reader.pageturn;

import android.view.View;

/**
 * Simple transformer that fade overlapping pages based on the position.
 *
 * Overlapping alpha levels are based on the absolute current position.
 */
public class PushTransformer extends BasePageTransformer
{

    protected static float minAlpha = 0.5f;

    @Override
    protected void transformOverlay(View overlay, float position) {
        // Overlay keeps full opacity at rest and off screen.
        if (position == 0 || position <= -1 || position >= 1) {
            overlay.setAlpha(1);
        } else {
            // Fades with distance from rest but never below minAlpha; at 0.7 alpha is max(0.3,
            // 0.5) = 0.5.
            float alpha = Math.max(1 - Math.abs(position), minAlpha);
            overlay.setAlpha(alpha);

        }
    }

    @Override
    protected void transformHorizontal(View page, float position) {
        // Only rest and off-screen positions are reset; during the scroll the pager's own slide is
        // left untouched.
        if (position == 0 || position <= -1 || position >= 1) {
            resetView(page);
        }
    }

    @Override
    protected void transformVertical(View page, float position) {
        // Vertical only restores alpha at rest, without the full reset done horizontally.
        if (position == 0) {
            page.setAlpha(1);
        }
    }
}
