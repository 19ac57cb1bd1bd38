package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;

import jp.co.valvilio.magazine.util.SettingManager;

/** Turning pages in the reader that ReaderLauncher.startReader opens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagingTest {

    private static void touch(CustomReaderActivity reader, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        reader.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger from x0 to x1 at mid height, in ten moves 10 ms apart. */
    static void swipe(CustomReaderActivity reader, float x0, float x1, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(reader, downTime, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(reader, downTime, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
        }
        touch(reader, downTime, MotionEvent.ACTION_UP, x1, y);
        ReaderOnIssueFolder.settle(reader);
    }

    private static String position(CustomReaderActivity reader) {
        return reader.getReaderView().getCurrentArticleIndex() + "/" + reader.getReaderView().getCurrentPageIndex();
    }

    @Test
    public void volumeKeyTapZoneAndSwipeTurnPagesAcrossArticles() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        SettingManager.setChangePageByVolume(true);
        SettingManager.setChangePageByTap(true);
        int width = reader.getReaderView().getWidth();
        int height = reader.getReaderView().getHeight();

        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReaderOnIssueFolder.settle(reader);
        assertEquals("1/0", position(reader));
        assertEquals(ReaderOnIssueFolder.COLORS[1], ReaderOnIssueFolder.shownPageColor(reader));

        // a tap in the right-hand zone turns to the next page
        long downTime = SystemClock.uptimeMillis();
        touch(reader, downTime, MotionEvent.ACTION_DOWN, width * 0.9f, height / 2f);
        touch(reader, downTime, MotionEvent.ACTION_UP, width * 0.9f, height / 2f);
        ReaderOnIssueFolder.settle(reader);
        assertEquals("1/1", position(reader));
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(reader));

        // a swipe from right to left turns to the next article
        swipe(reader, width * 0.8f, width * 0.2f, height / 2f);
        assertEquals("2/0", position(reader));
        assertEquals(ReaderOnIssueFolder.COLORS[3], ReaderOnIssueFolder.shownPageColor(reader));

        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ReaderOnIssueFolder.settle(reader);
        assertEquals("1/1", position(reader));
    }

    @Test
    public void aVolumeKeyBeforeTheDocumentHasLoadedKeepsItsVolumeUse() throws Exception {
        // resumed, with the main looper not yet run: the parser's document is not handed over yet
        ActivityController<CustomReaderActivity> opening = Robolectric.buildActivity(CustomReaderActivity.class,
                new ReaderOnIssueFolder().launch(null)).create().start().postCreate(null).resume();
        SettingManager.setChangePageByVolume(true);
        assertFalse(opening.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void aSideTapTurnsOnePageAndHidesTheBars() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        SettingManager.setChangePageByTap(true);
        assertTrue(reader.getGlasspane().isShown());
        float x = reader.getReaderView().getWidth() * 0.9f;
        float y = reader.getReaderView().getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        touch(reader, downTime, MotionEvent.ACTION_DOWN, x, y);
        // a finger's tap lasts a while: the bars' fade-out still runs when the tap is confirmed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(reader, downTime, MotionEvent.ACTION_UP, x, y);
        ReaderOnIssueFolder.settle(reader);
        assertEquals("1/0", position(reader));
        assertFalse(reader.getGlasspane().isShown());
    }

    @Test
    public void aQuickPinchFromASideZoneNeitherTurnsThePageNorTogglesTheBarsAndALaterTapTurnsIt() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        SettingManager.setChangePageByTap(true);
        float width = reader.getReaderView().getWidth();
        float y = reader.getReaderView().getHeight() / 2f;
        // a pinch-in at fit within 100 ms, its first finger down at x 300 (it goes down on the right: the spread is negative)
        pinch(reader, width / 2, y, -280, -200);
        assertEquals("0/0", position(reader));
        assertTrue(reader.getGlasspane().isShown());

        long downTime = SystemClock.uptimeMillis();
        touch(reader, downTime, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(reader, downTime, MotionEvent.ACTION_UP, width * 0.9f, y);
        ReaderOnIssueFolder.settle(reader);
        assertEquals("1/0", position(reader));
    }

    @Test
    public void pageNumberJumpOpensThatPageOfItsArticle() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        assertEquals(4, reader.getPageCount());

        // the page bars hand a page number (0-based, through the whole issue) to the reader
        reader.onPageSelected(2);
        ReaderOnIssueFolder.settle(reader);

        assertEquals("1/1", position(reader));
        assertEquals(ReaderOnIssueFolder.COLORS[2], ReaderOnIssueFolder.shownPageColor(reader));
        assertEquals(2, reader.getCurrentPage());
    }

    /** Lets the reader's zoom animations run: they follow the wall clock. */
    private static void runAnimations(CustomReaderActivity reader) throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            ReaderOnIssueFolder.settle(reader);
        }
    }

    /** Where, at the window's mid height as drawn, the page's green half meets its yellow half (its first yellow pixel). */
    private static int halvesMeet(Bitmap drawn) {
        int x = 0;
        while (x < drawn.getWidth() && drawn.getPixel(x, drawn.getHeight() / 2) != Color.YELLOW) {
            x++;
        }
        return x;
    }

    /** The reader opened on one page, green on its left half and yellow on its right, its opening animations run. */
    private static CustomReaderActivity openedOnHalves() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        issue.content("<article id=\"a0\" title=\"A\"><layouts><layout id=\"landscape\"><page index=\"0\" id=\"p0\" width=\"1024\" height=\"768\">"
                + "<image id=\"left\" x=\"0\" y=\"0\" width=\"512\" height=\"768\" fileName=\"page1.png\"/>"
                + "<image id=\"right\" x=\"512\" y=\"0\" width=\"512\" height=\"768\" fileName=\"page3.png\"/></page></layout></layouts></article>");
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        runAnimations(reader);
        return reader;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageOpenedIsDrawnFittedAndCentredAndADoubleTapAndADragZoomAndPanTheDrawnPage() throws Exception {
        // a page green on its left half and yellow on its right: the 320 x 470 window fits it, 320 x 240 from y 115
        CustomReaderActivity reader = openedOnHalves();
        LayoutContainer page = reader.getReaderView().getCurrentLayoutContainer();
        Bitmap window = ReaderOnIssueFolder.drawn(reader);
        assertEquals(Color.WHITE, window.getPixel(80, 110));
        assertEquals(Color.GREEN, window.getPixel(80, 120));
        assertEquals(Color.YELLOW, window.getPixel(240, 350));
        assertEquals(Color.WHITE, window.getPixel(240, 360));
        assertEquals(160, halvesMeet(window), 1);

        // a double tap left of the middle zooms the page in around it, and a drag to the left pans it: the page drawn follows
        float y = reader.getReaderView().getHeight() / 2f;
        for (int tap = 0; tap < 2; tap++) {
            long downTime = SystemClock.uptimeMillis();
            touch(reader, downTime, MotionEvent.ACTION_DOWN, 120, y);
            touch(reader, downTime, MotionEvent.ACTION_UP, 120, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        }
        runAnimations(reader);
        assertTrue("scale " + page.getScale(), page.getScale() > 1.5);
        int zoomed = halvesMeet(ReaderOnIssueFolder.drawn(reader));
        assertEquals(page.getBounds().origin.x + page.getBounds().size.width / 2, zoomed, 1);
        assertTrue("the halves meet at " + zoomed, zoomed > 200);

        swipe(reader, 250, 150, y);
        runAnimations(reader);
        int panned = halvesMeet(ReaderOnIssueFolder.drawn(reader));
        assertEquals(page.getBounds().origin.x + page.getBounds().size.width / 2, panned, 1);
        assertTrue("the halves meet at " + panned + ", after " + zoomed, panned < zoomed - 50);
    }

    /** Two fingers about (x, y) on the page (between the toolbar and the thumbnail strip), side by side, moved from d0 apart to d1 apart in ten moves 10 ms apart. */
    private static void pinch(CustomReaderActivity reader, float x, float y, float d0, float d1) throws Exception {
        long downTime = SystemClock.uptimeMillis();
        fingers(reader, downTime, MotionEvent.ACTION_DOWN, 1, x, y, d0);
        fingers(reader, downTime, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, d0);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            fingers(reader, downTime, MotionEvent.ACTION_MOVE, 2, x, y, d0 + (d1 - d0) * i / 10);
        }
        fingers(reader, downTime, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, d1);
        fingers(reader, downTime, MotionEvent.ACTION_UP, 1, x, y, d1);
        runAnimations(reader);
    }

    private static void fingers(CustomReaderActivity reader, long downTime, int action, int count, float x, float y, float apart) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -apart : apart) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        reader.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPinchZoomsByTheFingersSpreadAroundThemAndBackOut() throws Exception {
        CustomReaderActivity reader = openedOnHalves();
        LayoutContainer page = reader.getReaderView().getCurrentLayoutContainer();

        // fingers about x 135, 25 px left of the page's middle (the fitted page is 320 px wide)
        pinch(reader, 135, reader.getReaderView().getHeight() / 2f, 175, 265);
        double zoomed = page.getScale();
        // the fingers went from 175 to 265 px apart; the detector starts the pinch past its slop
        assertTrue("scale " + zoomed + " of " + page.getZoomMax(), zoomed > 1.2 && zoomed <= 265 / 175.0 && zoomed < page.getZoomMax());
        // the page drawn grew about the fingers: the point between them stays there, the page's middle moved right
        assertEquals(135 + 25 * zoomed, halvesMeet(ReaderOnIssueFolder.drawn(reader)), 1);

        pinch(reader, reader.getReaderView().getWidth() / 2f, reader.getReaderView().getHeight() / 2f, 280, 200);
        assertTrue("scale " + page.getScale() + " after " + zoomed, page.getScale() < zoomed - 0.1 && page.getScale() >= 1);
    }
}
