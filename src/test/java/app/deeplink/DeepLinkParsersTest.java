/*
 * Checks how deep link URIs become reader locations, path values, host names and intent extras.
 * ReaderLinkParser reads values from the path segment after each key, and QueryLinkParser reads
 * query parameters. The static buildReaderLocation accepts either parser; given a QueryLinkParser
 * and a link with no location type, it returns null.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParsersTest {

    @Test
    public void readerLinkBuildsPageLocationFromPathSegments() {
        // Each key is followed by its value: locationType 0, section 2, spread 3, page 5, reader
        // main.
        Uri uri = Uri.parse("magazine://issue/read/locationType/0/section/2/spread/3/page/5/reader/main");
        HashMap<String, Object> params = ReaderLinkParser.buildReaderLocation(new ReaderLinkParser(), uri);

        ReaderLocation location = (ReaderLocation) params.get("readerLocation");
        assertEquals(0, location.getLocationType());
        // Section, spread and page are joined with slashes into the location value, so 2, 3 and 5
        // give 2/3/5.
        assertEquals("2/3/5", location.getLocationValue());
        assertEquals("main", location.getReaderId());
    }

    @Test
    public void readerLinkPathValues() {
        ReaderLinkParser parser = new ReaderLinkParser();
        // a query glued to the value is cut off
        assertEquals("42", parser.extractParam("issue", Uri.parse("magazine://host/issue/42?lang=en")));
        // a key in last place, or followed by the query, has no value
        assertNull(parser.extractParam("issue", Uri.parse("magazine://host/issue")));
        assertNull(parser.extractParam("issue", Uri.parse("magazine://host/issue/?lang=en")));
        // an issue link is a reader or buy link by its segments
        assertEquals("reader", parser.resolveHost(Uri.parse("magazine://Issue/read/7")));
        assertEquals("buy", parser.resolveHost(Uri.parse("magazine://issue/buy/7")));
        // An issue host followed by neither read nor buy keeps the name issue.
        assertEquals("issue", parser.resolveHost(Uri.parse("magazine://issue/7")));
    }

    @Test
    public void queryLinkPutsItemIdOrRefuses() {
        QueryLinkParser parser = new QueryLinkParser();
        Intent intent = new Intent();

        // title_id=9 is found through the parser's title key and stored as the EXTRA_ITEM_ID
        // string extra; true reports that the extra was set.
        assertTrue(parser.putItemIdExtra(intent, Uri.parse("magazine://title?title_id=9"), parser.getTitleKey()));
        assertEquals("9", intent.getStringExtra("EXTRA_ITEM_ID"));

        Intent empty = new Intent();
        // Without that key the call returns false and leaves the intent without the extra.
        assertFalse(parser.putItemIdExtra(empty, Uri.parse("magazine://title?other=1"), parser.getTitleKey()));
        assertFalse(empty.hasExtra("EXTRA_ITEM_ID"));
        // no location type in the link: no reader location
        assertNull(ReaderLinkParser.buildReaderLocation(parser, Uri.parse("magazine://title?title_id=9")));
    }
}
