/*
 * Builds a bookmark toggle button from a menu zone. The zone's width and height become the layout
 * size. Its corner picks which parent edges the button aligns to, and its x and y become the
 * margins from those edges. The background swaps between the zone's two images by checked state,
 * and the button shows no text.
 */
package app.bookmark;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

import app.menu.model.Zone;
import view.utils.Pixels;

public class BookmarkButtonFactory
{

    public static BookmarkToggleButton createButton(Context context, Zone zone)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Pixels.toPixels(zone.getWidth()),
                Pixels.toPixels(zone.getHeight()));
        // x is always the margin from the left or right edge and y from the top or bottom edge,
        // whichever the corner aligns to.
        int margin = Pixels.toPixels(zone.getX());
        int otherMargin = Pixels.toPixels(zone.getY());
        // Example: TOP_RIGHT with x 10 and y 20 gives a top margin of 20 and a right margin of 10,
        // both converted by Pixels.toPixels. Any other corner value adds no rule and no margin.
        switch (zone.getCorner())
        {
            case TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, otherMargin, margin, 0);
                break;
            case BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, margin, otherMargin);
                break;
            case BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(margin, 0, 0, otherMargin);
                break;
            case TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(margin, otherMargin, 0, 0);
                break;
        }
        BookmarkToggleButton newButton = new BookmarkToggleButton(context);
        // The zone's enabled image is the checked image and its disabled image the unchecked one.
        Drawable isBookmarkedDrawable = new BitmapDrawable(context.getResources(), zone.getEnabledImagePath());
        Drawable isNotBookmarkedDrawable = new BitmapDrawable(context.getResources(), zone.getDisabledImagePath());
        StateListDrawable drawable = new StateListDrawable();

        // Order matters here. StateListDrawable uses the first entry whose states match, and the
        // empty state set matches every state, so the checked entry must come first or it would
        // never show.
        drawable.addState(new int[]{android.R.attr.state_checked}, isBookmarkedDrawable);
        drawable.addState(new int[]{}, isNotBookmarkedDrawable);
        // Empty on and off text stops ToggleButton from drawing its default labels over the
        // bookmark images.
        newButton.setTextOff("");
        newButton.setTextOn("");
        newButton.setBackgroundDrawable(drawable);
        newButton.setLayoutParams(layoutParams);
        newButton.setEnabled(true);

        return newButton;
    }

}
