/*
 * Tests how reader locations resolve and compare. PagePositionIndex turns a page position into a
 * location of type -1 whose value reads section/spread/page, taking the new section from a
 * ScenePositions entry. A location of another kind, or one naming a section the index lacks, comes
 * back as the same object. Locations rebuilt from a type string and a value must be equal, as map
 * keys, to ones made with the matching constructors.
 */
package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderLocationsTest {

    /**
     * Builds an index of one section whose positions keep the order given.
     */
    private static PagePositionIndex indexOfOneSection(Integer... positions) {
        ScenePositions section = new ScenePositions();
        for (Integer position : positions) {
            section.addPosition(position);
        }
        PagePositionIndex index = new PagePositionIndex();
        index.addPage(section);
        return index;
    }

    @Test
    public void pagePositionResolvesToTheInternalPositionOfItsScene() {
        PagePositionIndex index = indexOfOneSection(4, 7);

        // Trace: section 0 is the only section, and spread 1 selects its second position, 7. That
        // becomes the section, the spread becomes 0 and page 2 is kept, giving "7/0/2".
        ReaderLocation resolved = index.resolveLocation(new PagePositionLocation(0, 1, 2));

        // -1 is the type of a PositionLocation, as fromString("-1") in the last test also shows.
        assertEquals(-1, resolved.getLocationType());
        assertEquals("7/0/2", resolved.getLocationValue());
        PositionLocation position = (PositionLocation) resolved;
        assertEquals(7, position.getSectionNumber());
        assertEquals(0, position.getSpreadNumber());
        assertEquals(2, position.getPageNumber());
    }

    @Test
    public void otherLocationsAndUnknownSectionsAreReturnedAsGiven() {
        PagePositionIndex index = indexOfOneSection(4);
        ReaderLocation anchor = new AnchorLocation("intro");
        // Section 5 lies past the single section in the index, so resolving leaves it untouched.
        ReaderLocation unknownSection = new PagePositionLocation(5, 0, 0);

        // assertSame: the very instance passed in is returned.
        assertSame(anchor, index.resolveLocation(anchor));
        assertSame(unknownSection, index.resolveLocation(unknownSection));
    }

    @Test
    public void storedLocationsReadBackAsEqualKeys() {
        // fromString("0") with the value "3/1/2" must find the entry stored under
        // PagePositionLocation(3, 1, 2). For a HashMap lookup to succeed, equals and hashCode must
        // agree on the type and value.
        ReaderLocation stored = ReaderLocation.fromString("0");
        stored.setLocationValue("3/1/2");
        ReaderLocation named = ReaderLocation.fromName("anchor");
        named.setLocationValue("intro");

        Map<ReaderLocation, String> links = new HashMap<>();
        links.put(new PagePositionLocation(3, 1, 2), "page");
        links.put(new AnchorLocation("intro"), "anchor");

        assertEquals("page", links.get(stored));
        assertEquals("anchor", links.get(named));
        assertTrue(ReaderLocation.fromString("-1") instanceof PositionLocation);
    }
}
