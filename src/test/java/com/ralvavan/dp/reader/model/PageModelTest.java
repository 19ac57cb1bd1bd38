/*
 * Tests two parts of the page model. A page's load tracker follows the states of the elements
 * added with addElement: it reports loaded only while all of them are Loaded. State changes reach
 * the tracker only after the main looper is idled, so each step idles before asserting. A spread
 * with pages takes its size from them, reports -1 as its PDF index and puts its background on each
 * page. A spread without pages keeps the values set on it.
 */
package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page model: a page's load tracker follows its elements' states, and a spread derives its
 * size, PDF index and background from its child pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PageModelTest {

    /**
     * Builds a page with a fixed size, used as a spread's child.
     */
    private static Page pageOf(double width, double height) {
        Page page = new Page();
        page.setSizeValue(new Constants.Size(width, height));
        return page;
    }

    @Test
    public void pageIsLoadedOnceEveryElementIsAndLoadingAgainWhenOneUnloads() {
        Page page = new Page();
        LayoutElementDescription first = new LayoutElementDescription();
        LayoutElementDescription second = new LayoutElementDescription();
        page.addElement(first);
        page.addElement(second);

        first.getStatus().setState(Status.LoadState.Loaded);
        shadowOf(Looper.getMainLooper()).idle();
        // One of two elements loaded is not enough, so the tracker stays false.
        assertFalse(page.getLoadTracker().isLoaded());

        second.getStatus().setState(Status.LoadState.Loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLoadTracker().isLoaded());

        // Moving an element back to Loading clears the loaded state, so the tracker follows the
        // current states rather than latching.
        first.getStatus().setState(Status.LoadState.Loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getLoadTracker().isLoaded());
    }

    @Test
    public void anElementThatLoadsAtOnceCountsOnce() throws Exception {
        Page page = new Page();
        LayoutElementDescription first = new LayoutElementDescription();
        page.addElement(first);
        page.addElement(new LayoutElementDescription());

        // as an element's loading task sets them on its own thread, both before the main thread hears of either
        Thread load = new Thread(() -> {
            first.getStatus().setState(Status.LoadState.Loading);
            first.getStatus().setState(Status.LoadState.Loaded);
        });
        // Joining the thread ensures both state changes have happened before the looper is idled,
        // so the main thread receives them together.
        load.start();
        load.join();
        shadowOf(Looper.getMainLooper()).idle();

        // The element passed through Loading and Loaded in one burst but must be counted once.
        // Counted twice, it would make 2 of 2 and wrongly report the page loaded while the second
        // element never loaded.
        assertFalse(page.getLoadTracker().isLoaded());
    }

    @Test
    public void spreadSizeIndexAndBackgroundComeFromItsPages() {
        Spread spread = new Spread();
        Page left = pageOf(600, 800);
        Page right = pageOf(600, 900);
        spread.getPages().add(left);
        spread.getPages().add(right);
        // The spread's own index 4 is expected to be replaced by -1 once it has pages.
        spread.setIndexInPdf(4);

        // With pages of 600x800 and 600x900, the expected spread size is 1200 by 900.
        assertEquals(1200, spread.getSize().width, 0.0);
        assertEquals(900, spread.getSize().height, 0.0);
        assertEquals(-1, spread.getIndexInPdfValue());
        // totalWidthBefore(1) is expected to give the width of the pages before index 1, here the
        // left page's 600.
        assertEquals(600, spread.totalWidthBefore(1), 0.0);

        Layout background = new Layout();
        spread.setBackground(background);
        // assertSame requires each page to hold the very same Layout object the spread was given.
        assertSame(background, left.getBackground());
        assertSame(background, right.getBackground());
    }

    @Test
    public void spreadWithoutPagesKeepsItsOwnSizeAndIndex() {
        Spread spread = new Spread();
        spread.setSizeValue(new Constants.Size(300, 400));
        spread.setIndexInPdf(2);

        // With no pages, the size and index set directly on the spread come back as set.
        assertEquals(300, spread.getSize().width, 0.0);
        assertEquals(2, spread.getIndexInPdfValue());
        assertTrue(spread.getPages().isEmpty());
    }
}
