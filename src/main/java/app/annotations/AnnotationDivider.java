/*
 * Draws a divider drawable below every child view currently laid out in a RecyclerView, stretched
 * across the list's width inside its left and right padding. onDraw runs before the children are
 * drawn, so each line sits beneath them.
 */
package app.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.stats.ResourceIds;

/**
 * Divider between annotations entries.
 */
public class AnnotationDivider extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public AnnotationDivider(Context context) {
        divider = context.getResources().getDrawable(ResourceIds.divider);
    }

    public AnnotationDivider(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height; e.g. bottom 120 and margin 8 with a 2-pixel drawable
            // gives bounds 128 to 130.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
