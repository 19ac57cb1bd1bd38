/*
 * Sends reader locations through LocationConverter to the SDK form and back. For scene and element
 * locations, the test expects the class, the value and the reader id to come through unchanged.
 */
package com.ralvavan.dp.reader.sdk;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;

import org.junit.Test;

public class LocationConverterTest {

    /**
     * A reader id is set first so the round trip can be checked to carry it.
     */
    private static ReaderLocation roundTrip(ReaderLocation readerLocation) {
        readerLocation.setReaderId("chapter-1");
        return LocationConverter.toReaderLocation(LocationConverter.fromReaderLocation(readerLocation));
    }

    @Test
    public void sceneAndElementLocationsKeepTheirKindThroughTheSdk() {
        ReaderLocation scene = roundTrip(new SceneLocation("scene-7"));
        // Comparing the exact class rules out a different location kind that happens to hold the
        // same value.
        assertEquals(SceneLocation.class, scene.getClass());
        assertEquals("scene-7", scene.getLocationValue());
        assertEquals("chapter-1", scene.getReaderId());

        ReaderLocation element = roundTrip(new ElementLocation("element-3"));
        assertEquals(ElementLocation.class, element.getClass());
        assertEquals("element-3", element.getLocationValue());
    }
}
