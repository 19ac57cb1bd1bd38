/*
 * Checks how SlidingPanel, given 400 by 300 layout params and measured exactly at that size, takes
 * on and sizes its content view. A child added through addView becomes the content and gets a
 * width, and a panel with no content still measures to the offered width. With 20 padding on each
 * side, the content is laid out ending at 380 on the right, at exactly its measured size.
 */
package slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    @Test
    public void aChildAddedAsInflationAddsItBecomesTheContent() {
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication());
        panel.setLayoutParams(new FrameLayout.LayoutParams(400, 300));
        View child = new View(RuntimeEnvironment.getApplication());

        // LayoutInflater adds each XML child with the layout params read from its attributes.
        panel.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));

        assertSame(child, panel.getContentView());
        // A positive width shows that the MATCH_PARENT child was measured against the panel and
        // was not left at zero.
        assertTrue(child.getMeasuredWidth() > 0);
    }

    @Test
    public void aPanelMeasuredBeforeItHasContentTakesTheOfferedSize() {
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication());
        panel.setLayoutParams(new FrameLayout.LayoutParams(400, 300));

        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));

        // Having no content must not fail or shrink the panel: an EXACTLY spec of 400 gives 400.
        assertEquals(400, panel.getMeasuredWidth());
    }

    @Test
    public void aPaddedPanelLaysItsContentOutAtItsMeasuredSize() {
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication());
        panel.setLayoutParams(new FrameLayout.LayoutParams(400, 300));
        panel.setPadding(20, 20, 20, 20);
        View child = new View(RuntimeEnvironment.getApplication());
        // setContentView is the other way to give the panel its content, besides addView.
        panel.setContentView(child);

        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Laid out in the same 400 by 300 box it was measured in, so the right edge follows from
        // the padding: 400 - 20 = 380.
        panel.layout(0, 0, 400, 300);

        // a right panel: its content against the right padding, as wide and high as measured
        assertEquals(380, child.getRight());
        // Layout must use the measured size rather than compute another one from the padded box.
        assertEquals(child.getMeasuredWidth(), child.getWidth());
        assertEquals(child.getMeasuredHeight(), child.getHeight());
    }
}
