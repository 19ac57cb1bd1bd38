/*
 * Checks that a parsed page becomes live layout elements. The first test gives the first page of
 * "content.xml" directly to a LayoutPagerPage and checks the element it builds: its type, the
 * description it holds and its parent. The second test opens the whole reader through
 * ReaderOnIssueFolder on an issue with one element of each kind. It then checks that the current
 * container is Started, has one view per model element, and files each view under its element id
 * with the expected class.
 */
package com.ralvavan.dp.reader.engine.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.ImageComparatorElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionElement;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.parser.DocumentParserTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.layout.webview.WebViewElement;
import app.map.MapLayoutElement;
import app.reader.animation.AnimatedLayoutElementView;
import app.reader.quiz.QuizActivityLayoutElement;
import reel.video.ReelVideoView;
import jp.co.valvilio.magazine.ralvavan.CustomReaderActivity;
import jp.co.valvilio.magazine.ralvavan.ReaderOnIssueFolder;
import view.utils.Pixels;

/** The reader shows a page: a parsed page handed to its pager page builds its layout elements into the container. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPagerPageTest {

    /**
     * Each test gets a new directory for the parsed document, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the first page of the first layout of the first article; if any of these lists is
     * empty, get(0) throws IndexOutOfBoundsException.
     */
    private static Page firstPage(AVEDocument document) {
        return document.getArticles().get(0).getLayouts().get(0).getPages().get(0);
    }

    @Test
    public void pageBuildsItsLayoutElements() throws Exception {
        Page page = firstPage(DocumentParserTest.load(folder, "content.xml"));

        // The app's start (AppInitializer) leaves the pixel cache set.
        Pixels.initCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // updateModel builds the elements right away; the test reads the container immediately
        // afterwards, with no looper idle.
        LayoutPagerPage pagerPage = new LayoutPagerPage(RuntimeEnvironment.getApplication());
        pagerPage.updateModel(page);

        LayoutContainer container = pagerPage.getLayoutContainer();
        // The raw List cast lets the elements be read as LayoutElement<?> whatever the declared
        // type of getLayoutElements is.
        List<LayoutElement<?>> elements = (List) container.getLayoutElements();
        assertEquals(1, elements.size());
        LayoutElement<?> image = elements.get(0);
        assertTrue(image instanceof LEImage);
        // assertSame checks identity: the element must keep the very description object from the
        // parsed page, not a copy of it.
        assertSame(page.getElements().get(0), image.getLayoutElementDescription());
        assertSame(container, image.getParent());
    }

    @Test
    public void pageOfEveryKindOfElementLoadsAndStarts() throws Exception {
        // the reader that ReaderLauncher.startReader opens loads and starts the page itself
        String xml = new String(Files.readAllBytes(Paths.get(DocumentParserTest.class
                .getResource("/com/ralvavan/dp/reader/parser/issue/content-elements.xml").toURI())), StandardCharsets.UTF_8);
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        // Only the markup from the first "<article " up to just before "</articles>" goes into the
        // issue. If either marker were missing, indexOf would return -1 and substring would throw.
        issue.content(xml.substring(xml.indexOf("<article "), xml.indexOf("</articles>")));
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
        // settle gives the reader time to load and start the page before the container is read.
        ReaderOnIssueFolder.settle(reader);
        LayoutContainer container = reader.getReaderView().getCurrentLayoutContainer();
        Page page = container.getPageModel();

        assertEquals(ILayoutPager.ComponentStateType.Started, container.getComponentStateType());
        // One view per element of the page model; nothing is skipped or duplicated.
        assertEquals(page.getElements().size(), container.getLayoutElements().size());
        // Each row pairs a key of the container's children collection with the class that the
        // element stored under that key must be.
        Object[][] kinds = {{"image", LEImage.class}, {"gallery", ImagesCollectionElement.class},
                {"text", WebViewElement.class}, {"web", WebLayoutElement.class}, {"video", ReelVideoView.class},
                {"audio", SoundLayoutElement.class}, {"animated", AnimatedLayoutElementView.class},
                {"map", MapLayoutElement.class}, {"compare", ImageComparatorElement.class},
                {"quiz", QuizActivityLayoutElement.class}, {"sub", SubLayoutElement.class}};
        for (Object[] kind : kinds) {
            // If a key is missing, get returns null, isInstance fails and the assertion message
            // names the key together with null.
            LayoutElement<?> element = container.getChildrenCollection().get((String) kind[0]);
            assertTrue(kind[0] + " is a " + element, ((Class<?>) kind[1]).isInstance(element));
            assertSame(container, element.getParent());
        }
        // the rich text is the quiz's attempt box: the started quiz writes its attempts left (maxAttempt 2) into its web view
        WebView textView = (WebView) container.getChildrenCollection().get("text").getChildAt(0);
        // The check is handed to settle rather than run after it; the assertion looks for the
        // attempt count at the end of the last HTML loaded with a base URL.
        ReaderOnIssueFolder.settle(reader, () -> assertTrue(shadowOf(textView).getLastLoadDataWithBaseURL().data.contains(">2</body>")));
    }
}
