/*
 * Parses small test issues with DocumentParser and checks the resulting model. The static load
 * helper copies documentInfo.xml and a chosen content file from the test resources into a
 * temporary folder and initialises the stream manager. It then starts the parser and polls until
 * the listener reports, idling the main looper between polls. Other test classes use it to get a
 * parsed document. The tests walk articles, layouts, pages and elements, checking ids, types,
 * sizes and file paths.
 */
package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.DiffCountDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEModelReferenceDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.TextContentDescription;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's load job: DocumentParser reads an issue folder into an AVEDocument, as ReaderActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentParserTest {

    /**
     * Each test gets a fresh folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsIssueFolderIntoArticlesPagesAndLayoutElements() throws Exception {
        AVEDocument document = load(folder, "content.xml");
        // load returns null when the parse fails or the wait runs out, so this is checked before
        // walking the model.
        assertNotNull(document);
        assertEquals(1, document.getArticles().size());
        Article article = document.getArticles().get(0);
        assertEquals("cover", article.getId());
        Page page = article.getLayouts().get(0).getPages().get(0);
        assertEquals(1024, page.getSize().width, 0.01);
        LayoutElementDescription element = page.getElements().get(0);
        assertTrue(element instanceof LEImageDescription);
        assertEquals("coverImage", element.getId());
        assertTrue(((LEImageDescription) element).getFilePath().endsWith("cover.jpg"));
        // The relative frame width is expected as 0.5, unlike the page's pixel width of 1024.
        assertEquals(0.5, element.getRelativeFrame().size.width, 0.01);
    }

    @Test
    public void subLayoutsAndTheGamesBuiltOnThemParse() throws Exception {
        AVEDocument document = load(folder, "content-elements.xml");
        assertNotNull(document);
        Page page = document.getArticles().get(0).getLayouts().get(0).getPages().get(0);
        // Elements are keyed by id so the checks don't depend on element order; with a duplicate
        // id, only the last element would be kept.
        java.util.Map<String, LayoutElementDescription> byId = new java.util.HashMap<>();
        for (LayoutElementDescription element : page.getElements()) {
            byId.put(element.getId(), element);
        }
        // "sub" is a paged sub-layout with its own two pages, the second of which starts with
        // subImage2.
        PagedLayoutDescription sub = (PagedLayoutDescription) byId.get("sub");
        assertEquals(2, sub.getPages().size());
        assertEquals("subImage2", sub.getPages().get(1).getElements().get(0).getId());
        // The scroller is parsed into the same PagedLayoutDescription type, with "long" as the
        // first element of its first page.
        assertEquals("long", ((PagedLayoutDescription) byId.get("scroller")).getPages().get(0).getElements().get(0).getId());
        // The hide and game elements are checked only by their description types.
        assertTrue(byId.get("hide") instanceof LEModelReferenceDescription);
        assertTrue(byId.get("game") instanceof DiffCountDescription);
    }

    @Test
    public void aTextsAlternateImageIsKeptOnTheText() throws Exception {
        Page page = load(folder, "content-text.xml").getArticles().get(0).getLayouts().get(0).getPages().get(0);
        TextContentDescription text = (TextContentDescription) page.getElements().get(0);
        // The alternate image is held on the text description itself, with its own id and a file
        // path ending in text.jpg.
        assertEquals("textImage", text.getAlternateImageDescription().getId());
        assertTrue(text.getAlternateImageDescription().getFilePath().endsWith("text.jpg"));
    }

    /**
     * Copies the test issue (documentInfo.xml and the given content file, as content.xml) into a new folder
     * and parses it as ReaderActivity does; null when the parse fails.
     */
    public static AVEDocument load(TemporaryFolder folder, String content) throws Exception {
        // The application from RuntimeEnvironment serves as the context for both the stream
        // manager and the parser.
        Context context = RuntimeEnvironment.getApplication();
        // newFolder gives a new, uniquely named folder on each call, so several loads in one test
        // don't overwrite each other.
        File issue = folder.newFolder();
        // The chosen content file is always written as content.xml, so the parsed folder has the
        // same layout whichever file was picked.
        for (String name : new String[] {"documentInfo.xml", content}) {
            // getResourceAsStream returns null for a missing resource, and Files.copy then throws
            // a NullPointerException, failing the test.
            try (InputStream in = DocumentParserTest.class.getResourceAsStream("issue/" + name)) {
                Files.copy(in, new File(issue, name.equals(content) ? "content.xml" : name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ZaveStreamManager.initializePoorInstance(context);

        // The results pass through AtomicReferences so values set in the listener are seen by this
        // thread. done stays null until the listener has run.
        AtomicReference<AVEDocument> loaded = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        DocumentParser parser = new DocumentParser(context, issue.getPath());
        parser.setListener((success, document) -> {
            // A failed parse stores null rather than the document.
            loaded.set(success ? document : null);
            done.set(success);
        });
        parser.start();
        // Waits at most 200 polls of 50 ms, about 10 seconds. Idling the main looper on each poll
        // delivers a listener call posted to it. If time runs out, loaded is still empty and null
        // is returned.
        for (int i = 0; i < 200 && done.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }
}
