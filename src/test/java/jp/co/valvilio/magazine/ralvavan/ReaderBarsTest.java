package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.HelpBar;
import com.ralvavan.dp.reader.glasspane.SettingsBar;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import jp.co.valvilio.magazine.R;

/** The reader's glass pane bars, in the reader as ReaderLauncher.startReader opens it on an issue folder. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest {

    private static CustomReaderActivity openReader() throws Exception {
        return ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
    }

    /** A reader event with a bar's id, as every reader event reaches the glass pane. */
    private static void readerEvent(final int barId) {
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

    @Test
    public void thumbnailsAreSizedFromThePagePreviewsAndJumpToTheirPage() throws Exception {
        CustomReaderActivity reader = openReader();
        CustomThumbnailsPelnoNix bar = (CustomThumbnailsPelnoNix) reader.getGlasspane().findBar(2);
        // the thumbnails take the previews' proportions (64x48; a square stands for "no preview could be read"),
        // at the bar's height, less the label strip
        float height = thumbnailSize(bar.browserView2, "thumbnailHeight");
        assertEquals(64f / 48f * height - bar.textHeight, thumbnailSize(bar.browserView2, "thumbnailWidth"), 0.01f);

        bar.browserImplementation.goToPage(2, 0, 0);
        assertEquals(ReaderOnIssueFolder.COLORS[3], ReaderOnIssueFolder.shownPageColor(reader));
    }

    private static float thumbnailSize(DocumentThumbnailsBrowserView view, String name) throws Exception {
        Field field = DocumentThumbnailsBrowserView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(view);
    }

    @Test
    public void reflowBarListsItsArticles() throws Exception {
        CustomReaderActivity reader = openReader();
        ReflowBar bar = (ReflowBar) reader.getGlasspane().findBar(7);
        assertNotNull(bar);
        RecyclerView list = bar.getView2().findViewById(R.id.article_list);
        assertNotNull(list.getAdapter());
    }
}
