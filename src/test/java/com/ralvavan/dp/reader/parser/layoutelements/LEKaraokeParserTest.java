/*
 * Feeds LEKaraokeParser's TimecodesHandler the SAX events of a Timecodes element holding one Time.
 * The time's text is split over two characters calls, and the handler is expected to join the
 * pieces before reading the number, so the first highlight starts at 1250.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
public class LEKaraokeParserTest {

    /** The device's SAX parser hands a value over in two pieces where its read buffer ends. */
    @Test
    public void aTimeGivenInTwoTextPiecesIsReadWhole() throws Exception {
        LEKaraokeParser parser = new LEKaraokeParser(new AVEDocument("issue"));
        LEKaraokeDescription karaoke = parser.createDescription();
        // TimecodesHandler is an inner class, so it is created through the parser instance and
        // given the description it fills.
        LEKaraokeParser.TimecodesHandler handler = parser.new TimecodesHandler(karaoke);
        char[] time = "1250".toCharArray();

        handler.startElement("", "Timecodes", "Timecodes", new AttributesImpl());
        handler.startElement("", "Time", "Time", new AttributesImpl());
        // The two pieces are "12" and "50"; reading either piece alone would give 12 or 50 instead
        // of 1250.
        handler.characters(time, 0, 2);
        handler.characters(time, 2, 2);
        handler.endElement("", "Time", "Time");
        handler.endElement("", "Timecodes", "Timecodes");

        assertEquals(1250, karaoke.getHighlightTimes().get(0).getStart());
    }
}
