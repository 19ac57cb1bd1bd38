package ui.attrs;

import jp.co.valvilio.magazine.R;

/**
 * The attribute tables that the custom views read from their layout attributes.
 */
public final class AttributeIdTable {
    /** animationDuration, collapsedHeight, collapsedLines, contentView, startCollapsed, triggerView. */
    public static final int[] expandableLayoutAttrs = R.styleable.ExpandableLayout;
    /** alpha, progress colour, track colour, max, track style, progress, stroke width. */
    public static final int[] circularProgressBarAttrs = R.styleable.CircularProgressBar;

    private AttributeIdTable() {
    }
}
