/*
 * Takes an image cell through bind, then measure, then performClick to check where a tap ends up.
 * When the item has a listener the tap goes to that listener, and otherwise a view intent is
 * started from the link, with a video type for video links. The started intent is read from the
 * Robolectric shadow of the activity.
 */
package app.cellview.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cellview.CellViewItemListener;
import app.stitch.StitchQuery;
import jp.co.valvilio.magazine.PassedStart;

/**
 * A stitch image cell in a screen: where a tap on it leads, once the cell has been measured and bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCellViewTest {

    /**
     * The host activity; its shadow records the intents the cell starts.
     */
    private Activity app;
    private ImageCellView cell;

    @Before
    public void create() {
        // the start's state: Fresco, which the cell's drawee views need, as the app's start initialises it
        PassedStart.applicationStarted();
        // Each test gets a new activity, so the next started intent comes only from that test's
        // clicks.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        cell = new ImageCellView(app, null);
    }

    /**
     * A query with only the link type and link set, and every other field null, false or empty, so
     * tap routing depends on those two alone.
     */
    private static StitchQuery query(ItemContent.LinkType type, String link) {
        return new StitchQuery(type, link, null, false, null, Collections.<String>emptyList(), null);
    }

    /**
     * Measures the cell at exactly 200 by 200 pixels, the step after which it handles taps.
     */
    private void measure() {
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        cell.measure(spec, spec);
    }

    @Test
    public void tapGoesToTheItemListenerWhenThereIsOne() {
        final List<CellViewItem<StitchQuery>> tapped = new ArrayList<>();
        // The item has a url link and a listener that records every item it receives.
        CellViewItem<StitchQuery> item = new CellViewItem<>("w1", query(ItemContent.LinkType.url, "https://example.org/a"),
                ItemContent.MediaType.video, new CellViewItemListener<StitchQuery>() {
            @Override
            public void onCellViewItem(CellViewItem<StitchQuery> cellViewItem) {
                tapped.add(cellViewItem);
            }
        });
        cell.bindCellViewItem(item);
        // Unmeasured, the item is only kept: no tap handling yet.
        assertFalse(cell.hasOnClickListeners());

        measure();
        cell.performClick();

        // There is exactly one call, with the same item instance, and no activity is started: the
        // listener takes the place of the intent.
        assertEquals(1, tapped.size());
        assertSame(item, tapped.get(0));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutListenerUrlAndVideoLinksOpenAViewIntent() {
        // With no listener, the url link opens as an ACTION_VIEW intent on its address.
        cell.bindCellViewItem(new CellViewItem<StitchQuery>("w1", query(ItemContent.LinkType.url, "https://example.org/a"),
                ItemContent.MediaType.video, null));
        measure();
        cell.performClick();
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/a", page.getDataString());

        // A second cell for the video link. The shadow hands out started intents in order, so the
        // next one is this cell's.
        ImageCellView videoCell = new ImageCellView(app, null);
        videoCell.bindCellViewItem(new CellViewItem<StitchQuery>("w2", query(ItemContent.LinkType.video, "https://example.org/v.mp4"),
                ItemContent.MediaType.video, null));
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        videoCell.measure(spec, spec);
        videoCell.performClick();
        Intent video = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("https://example.org/v.mp4", video.getDataString());
    }

    @Test
    public void noneLinkIsNotTappable() {
        // A link type of none with a null link leaves the measured cell without a click listener.
        cell.bindCellViewItem(new CellViewItem<StitchQuery>("w1", query(ItemContent.LinkType.none, null),
                ItemContent.MediaType.video, null));
        measure();
        assertFalse(cell.hasOnClickListeners());
    }
}
