package app.widget.sticky;

/**
 * A view in the stitch list that keeps a sticky header; the list tells it of each scroll.
 */
public interface StickyHeaderHost {
    void onParentScrolled(int parentHeight, int dx, int dy);
}
