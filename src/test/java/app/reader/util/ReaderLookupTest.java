/*
 * Checks the two list searches ReaderLookup offers over DocumentInfo entries. findDefaultReader
 * returns the first unlocked entry, falls back to the first entry when all are locked, and gives
 * null for an empty list. findReaderById returns the entry with the given id, or null when there
 * is none.
 */
package app.reader.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralvavan.dp.reader.model.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The reader picks the document it opens first, and finds a document by id, through ReaderLookup.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLookupTest {

    /**
     * The given name is stored as the author; findReaderById finding "reflow" below depends on the
     * lookup matching that field.
     */
    private static DocumentInfo reader(String id, boolean locked) {
        DocumentInfo info = new DocumentInfo();
        info.setAuthor(id);
        info.setLocked(locked);
        return info;
    }

    @Test
    public void defaultReaderIsTheFirstUnlockedOneElseTheFirst() {
        DocumentInfo lockedPdf = reader("pdf", true);
        DocumentInfo reflow = reader("reflow", false);
        DocumentInfo comics = reader("comics", false);

        // reflow wins over comics, which is also unlocked, so the scan stops at the first unlocked
        // entry.
        assertSame(reflow, ReaderLookup.findDefaultReader(Arrays.asList(lockedPdf, reflow, comics)));
        // When every entry is locked, the first entry comes back rather than null.
        assertSame(lockedPdf, ReaderLookup.findDefaultReader(Arrays.asList(lockedPdf, reader("other", true))));
        assertNull(ReaderLookup.findDefaultReader(Collections.<DocumentInfo>emptyList()));
    }

    @Test
    public void readerIsFoundByItsId() {
        DocumentInfo pdf = reader("pdf", false);
        DocumentInfo reflow = reader("reflow", false);

        // assertSame checks that the list's own entry comes back, not an equal copy.
        assertSame(reflow, ReaderLookup.findReaderById(Arrays.asList(pdf, reflow), "reflow"));
        assertNull(ReaderLookup.findReaderById(Arrays.asList(pdf, reflow), "comics"));
    }
}
