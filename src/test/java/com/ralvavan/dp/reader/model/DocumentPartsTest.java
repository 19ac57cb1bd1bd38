package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The document's resource groups are the parts a download brings (PartDownloadManager): each page
 * registered under a group knows its part, and a page with no group has none.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPartsTest {

    @Test
    public void pagesKnowThePartTheirResourcesComeIn() {
        AVEDocument document = new AVEDocument("/tmp/doc");
        Page first = new Page();
        Page second = new Page();
        Page loose = new Page();
        document.addPageToGroup("part_1", first);
        document.addPageToGroup("part_1", second);
        document.addPageToGroup("", loose);

        assertEquals("part_1", first.getPartId());
        assertEquals(2, document.getPageGroup(second.getPartId()).size());
        assertEquals(1, document.getPageGroups().size());
        assertNull(loose.getPartId());
    }
}
