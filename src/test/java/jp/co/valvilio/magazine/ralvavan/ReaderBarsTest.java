package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.HelpBar;
import com.ralvavan.dp.reader.glasspane.SettingsBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.navigation.ReadingNavigationManager;
import app.reader.reflow.ReflowController;
import jp.co.valvilio.magazine.MagazineApplication;

/** The reader's glass pane bars, in the reader as ReaderLauncher.startReader opens it on an issue folder. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest {

    private static CustomReaderActivity openReader() throws Exception {
        return ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
    }

    /** A reader event with a bar's id, as every reader event reaches the glass pane. */
    static void readerEvent(final int barId) {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class) {
            @Override
            public void dispatch(ReaderEventCallback listener) {
                listener.onEvent(barId, null);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsAndHelpBarsOpenOnTheirEvents() throws Exception {
        Glasspane pane = openReader().getGlasspane();
        assertTrue(pane.findBar(101) instanceof SettingsBar);
        assertTrue(pane.findBar(100) instanceof HelpBar);

        readerEvent(101);
        assertTrue(pane.findBar(101).isAvailable());
        readerEvent(100);
        assertTrue(pane.findBar(100).isAvailable());
        assertFalse(pane.findBar(101).isAvailable());
    }

    /** On a phone, each toolbar item's icon (UiUtil.createIconDrawable, scaled down by the toolbar) shows its whole word, readable. */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured and drawn as on a device
    public void toolbarItemsDrawTheirWholeWordsUnderTheirIcons() throws Exception {
        CustomReaderActivity reader = openReader();
        ReaderOnIssueFolder.settle(reader);
        Bitmap drawn = ReaderOnIssueFolder.drawn(reader);
        for (int id : new int[] {20, 50, 11}) {
            View item = ReaderOnIssueFolder.toolbarItem(reader.getWindow().getDecorView(), id);
            int[] at = new int[2];
            item.getLocationInWindow(at);
            int background = drawn.getPixel(at[0] + 1, at[1] + 1);
            // the word: the lowest run of rows in the item's place that draw anything, below the icon
            int bottom = -1, top = -1, left = Integer.MAX_VALUE, right = -1;
            for (int y = at[1] + item.getHeight() - 1; y >= at[1] && top < 0; y--) {
                boolean drawsHere = false;
                for (int x = at[0]; x < at[0] + item.getWidth(); x++) {
                    if (drawn.getPixel(x, y) != background) {
                        drawsHere = true;
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
                bottom = drawsHere && bottom < 0 ? y : bottom;
                top = !drawsHere && bottom >= 0 ? y + 1 : top;
            }
            // the word's width as the icon's text measures it, at the size that the toolbar draws the icon
            Drawable icon = ((ActionMenuItemView) item).getItemData().getIcon();
            String word = String.valueOf(((ActionMenuItemView) item).getItemData().getTitle());
            float whole = new TextView(MagazineApplication.getAppContext()).getPaint().measureText(word)
                    * icon.getBounds().height() / icon.getIntrinsicHeight();
            assertTrue(word + ": drawn " + (right - left + 1) + " x " + (bottom - top + 1) + " px, whole " + whole + " px wide",
                    right - left + 1 >= 0.9f * whole && bottom - top + 1 >= 8);
        }
    }

    @Test
    public void aReflowIssueGetsItsReflowController() throws Exception {
        assertNull(reflowController(openReader()));

        // an issue that also holds a reflow reader (its articles' file, template and engine)
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        Files.write(new File(issue.folder, "documentInfo.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><documentInfo>"
                + "<document><title>Spring issue</title></document><readers>"
                + "<reader id=\"mag\" type=\"magazine\" fileName=\"content.xml\" startReader=\"1\"/>"
                + "<reader id=\"reflow\" type=\"reflowHTML\" fileName=\"reflow.json\" templateName=\"template\" engineName=\"engine\"/>"
                + "</readers></documentInfo>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(issue.folder, "reflow.json").toPath(),
                "{\"sections\":[{\"articles\":[{\"id\":\"r1\",\"texts\":{\"title\":\"<b>Spring</b> news\"}}]}]}".getBytes(StandardCharsets.UTF_8));
        CustomReaderActivity reflowReader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        assertEquals(ReaderOnIssueFolder.COLORS[0], ReaderOnIssueFolder.shownPageColor(reflowReader));
        assertEquals("Spring news", reflowController(reflowReader).getTitles().get("r1"));
    }

    private static ReflowController reflowController(CustomReaderActivity reader) throws Exception {
        Field field = ReadingNavigationManager.class.getDeclaredField("pageTurnState");
        field.setAccessible(true);
        return (ReflowController) field.get(reader.getReadingMotionController());
    }
}
