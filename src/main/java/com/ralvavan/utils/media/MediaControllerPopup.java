/*
 * Places a popup against an anchor rectangle: its width is clipped to the on-screen part of the
 * anchor, and it sits above or below the anchor, whichever side of the display has more room.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvavan.utils.widgets.AnchoredPopup;

public class MediaControllerPopup extends AnchoredPopup {

    public MediaControllerPopup(Context context) {
        super(context);
    }

    @Override
    protected int computeXOffset(Rect anchor, View anchorView, View contentView) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Offset of the anchor's centre from the display's centre: with display width 1080, anchor
        // left 100 and width 400, -540 + 100 + 200 + 0.5 = -239.5, which the cast makes -239.
        int offsetX = (int) (-wm.getDefaultDisplay().getWidth() / 2.0f + anchor.left + anchor.width() / 2.0f + 0.5f);

        return offsetX;
    }

    @Override
    protected void onMeasureAndLayout(Rect anchor, View rootView) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        rootView.measure(View.MeasureSpec.makeMeasureSpec(anchor.width(), View.MeasureSpec.EXACTLY), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clips the width to the visible part of an anchor that sticks out past either display
        // edge.
        if (anchor.left < 0) {
            setWidth(anchor.right);
        } else if ((anchor.right) > wm.getDefaultDisplay().getWidth()) {
            setWidth(wm.getDefaultDisplay().getWidth() - anchor.left);
        } else {
            setWidth(anchor.width());
        }

        int yOffset = rootView.getMeasuredHeight();
        // Goes above the anchor when more display lies above it than below: with display height
        // 1920, top 1500 and bottom 1600, 1500 > 320, so y = 1500 minus the measured height.
        int popupY = anchor.top > wm.getDefaultDisplay().getHeight() - anchor.bottom ? anchor.top - yOffset : anchor.bottom;
        setWidgetSpecs(popupY);
    }
}
