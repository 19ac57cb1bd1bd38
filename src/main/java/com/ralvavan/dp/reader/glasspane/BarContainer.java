package com.ralvavan.dp.reader.glasspane;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * What the glass pane's bars and overlays share about their place on screen: the layout params
 * that pin a bar's view to the top, the bottom or the content area, and the listener of the
 * insets that the bars take. Written from its callers (the glass pane bars, the overlay view).
 */
public final class BarContainer {

    private BarContainer() {
    }

    /**
     * Told when the space taken by the bars changes.
     */
    public interface InsetsListener {
        void onInsetsChanged(Rect insets);
    }

    /**
     * Frame layout params whose gravity follows the bar's position.
     */
    public static class BarLayoutParams extends FrameLayout.LayoutParams {

        public enum Position {
            TOP, BOTTOM, CONTENT
        }

        public final Position position;

        public BarLayoutParams(int width, int height, Position position) {
            super(width, height, gravityOf(position));
            this.position = position;
        }

        private static int gravityOf(Position position) {
            switch (position) {
                case TOP:
                    return Gravity.TOP;
                case BOTTOM:
                    return Gravity.BOTTOM;
                default:
                    return Gravity.CENTER;
            }
        }
    }
}
