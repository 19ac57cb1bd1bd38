package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.PassedStart;

/** The reader's table of contents (toc.xml of the issue) opens from the toolbar, lists the articles and opens the one tapped, closing on it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTocTest {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    @Test
    public void tocItemListsTheArticlesOpensTheOneTappedAndOpensAgain() throws Exception {
        ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
        Files.write(new File(issue.folder, "documentInfo.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><documentInfo>"
                + "<document><title>Spring issue</title></document><readers>"
                + "<reader id=\"mag\" type=\"magazine\" fileName=\"content.xml\" startReader=\"1\" toc=\"toc.xml\"/>"
                + "</readers></documentInfo>").getBytes(StandardCharsets.UTF_8));
        StringBuilder toc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents>");
        for (int a = 0; a < 3; a++) {
            toc.append("<content location=\"").append(a).append("/0/0\" locationType=\"0\"><title>Article ")
                    .append(a + 1).append("</title></content>");
        }
        Files.write(new File(issue.folder, "toc.xml").toPath(), toc.append("</contents>").toString().getBytes(StandardCharsets.UTF_8));
        // the issue as the kiosk's sync stores it: the toolbar loads it as the reader opens (IssueProvider.getIssueById)
        PassedStart.storeIssue(PassedStart.kioskStarted(), "issue1", "title1", "A magazine", "Spring issue");
        CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();

        // a tap on the toolbar's table of contents item
        View contents = ReaderOnIssueFolder.toolbarItem(reader.getWindow().getDecorView(), 20);
        ReaderOnIssueFolder.tap(reader, contents);
        List<TextView> titles = new ArrayList<>();
        collectTitles(reader.getGlasspane().findBar(3).getView2(), titles);
        assertEquals(3, titles.size());
        assertEquals("Article 3", titles.get(2).getText().toString());

        ReaderOnIssueFolder.tap(reader, titles.get(2));
        assertEquals(2, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(ReaderOnIssueFolder.COLORS[3], ReaderOnIssueFolder.shownPageColor(reader));

        // the entry closes the table on its page: the item opens it again at once
        assertFalse(reader.getGlasspane().findBar(3).isAvailable());
        ReaderOnIssueFolder.tap(reader, contents);
        assertTrue(reader.getGlasspane().findBar(3).isAvailable());
    }

    private static void collectTitles(View view, List<TextView> titles) {
        if (view.getId() == R.id.toc_item_title && view.isShown()) {
            titles.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTitles(((ViewGroup) view).getChildAt(i), titles);
        }
    }
}
