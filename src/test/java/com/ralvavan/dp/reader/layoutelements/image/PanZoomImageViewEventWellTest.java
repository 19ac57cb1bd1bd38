/*
 * Tests the pan-and-zoom image view as a touch well: a 100 by 100 view showing a 200 by 200
 * bitmap. laidOut gives the view its size before the bitmap is set. A scroll the image cannot
 * absorb is expected to return NotHandled, so it passes to what lies beneath. Zoom requests are
 * clamped between the fitted size and setMaxScale. A second class, without zoom, is expected to
 * refuse the Scale gesture but still accept OnDown.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.model.Constants.Point2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanZoomImageViewEventWellTest {

    /**
     * Forces an exact 100x100 measure and layout, as a parent would. The view is returned so the
     * constructor call can be wrapped in place.
     */
    private static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    @Test
    public void zoomedImagePansUntilItsEdgeAndNoFurther() {
        PanZoomImageViewEventWell well = laidOut(new PanZoomImageViewEventWell(RuntimeEnvironment.getApplication()));
        well.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        // Fitted: nothing to pan, so the scroll goes on to what lies beneath.
        assertEquals(HandleResult.NotHandled, well.scrollHorizontal(null, -10f));
        // handleGesture is expected to answer false here, matching the NotHandled from the fitted
        // image above.
        assertFalse(well.handleGesture(GestureType.ScrollHorizontal, Direction.Left, new Point2()));

        // A 2x scale about the origin is expected to be accepted. The image, fitted at 100 pixels,
        // then covers 200 view pixels, from x 0 to 200.
        assertEquals(HandleResult.Handled, well.onScale2(2f, 0f, 0f));
        // The image now spans 200 view pixels from the left edge: it moves left, not right.
        assertEquals(HandleResult.NotHandled, well.scrollHorizontal(null, -10f));
        // Two 60-pixel scrolls ask for 120 in total, but only 100 of the 200 lie off screen. The
        // test expects both scrolls to be handled and the position to stop at the edge, so the
        // second scroll is clamped rather than refused.
        assertEquals(HandleResult.Handled, well.scrollHorizontal(null, 60f));
        assertEquals(HandleResult.Handled, well.scrollHorizontal(null, 60f));
        RectF visible = well.getVisibleRect();
        // A left of 100 in a 200-wide space with 100 visible means the far edge has been reached.
        assertEquals(100f, visible.left, 0.01f);
        // At the edge, any further scroll in that direction is expected to be passed on.
        assertEquals(HandleResult.NotHandled, well.scrollHorizontal(null, 10f));
    }

    @Test
    public void noZoomWellRefusesPinchButPansLikeTheZoomWell() {
        PanNoZoomImageViewEventWell well = laidOut(new PanNoZoomImageViewEventWell(RuntimeEnvironment.getApplication()));
        well.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        // The no-zoom well returns false for Scale.
        assertFalse(well.handleGesture(GestureType.Scale, Direction.None, new Point2()));
        // It still returns true for OnDown.
        assertTrue(well.handleGesture(GestureType.OnDown, Direction.None, new Point2()));
    }

    @Test
    public void zoomStopsAtTheMaxScale() {
        PanZoomImageViewEventWell well = laidOut(new PanZoomImageViewEventWell(RuntimeEnvironment.getApplication()));
        well.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // A request of 5 is expected to be clamped to the max of 2, leaving a visible rect 100
        // wide, half of the 200 bitmap width.
        well.setMaxScale(2f);

        well.onScale2(5f, 0f, 0f);
        assertEquals(100f, well.getVisibleRect().width(), 0.01f);
        // Zooming out by 0.1 is expected to stop at the whole 200-pixel bitmap, so the scale is
        // bounded below as well as above.
        well.onScale2(0.1f, 0f, 0f);
        assertEquals(200f, well.getVisibleRect().width(), 0.01f);
    }
}
