package com.ralvavan.dp.reader.engine.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.parser.DocumentParserTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import view.utils.Pixels;

/** The reader shows a page: a parsed page handed to its pager page builds its layout elements into the container. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPagerPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageBuildsItsLayoutElements() throws Exception {
        AVEDocument document = DocumentParserTest.load(folder, "content.xml");
        Page page = document.getArticles().get(0).getLayouts().get(0).getPages().get(0);

        // The app's start (AppInitializer) leaves the pixel cache set.
        Pixels.initCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        LayoutPagerPage pagerPage = new LayoutPagerPage(RuntimeEnvironment.getApplication());
        pagerPage.updateModel(page);

        LayoutContainer container = pagerPage.getLayoutContainer();
        List<LayoutElement<?>> elements = (List) container.getLayoutElements();
        assertEquals(1, elements.size());
        LayoutElement<?> image = elements.get(0);
        assertTrue(image instanceof LEImage);
        assertSame(page.getElements().get(0), image.getLayoutElementDescription());
        assertSame(container, image.getParent());
    }
}
