/*
 * Parses a table-of-contents JSON with JSONTocNextgenParser and checks the model it builds. Under
 * navigations, the sample holds one table, "main", with an entry nested inside another, plus a
 * "comment" key whose value is a string. Only the object value is expected to become a table. An
 * entry without a content key is expected to have null content, not an empty list.
 */
package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JSONTocNextgenParserTest {

    @Test
    public void readsEachTableOfContentsWithItsNestedEntries() {
        String json = "{\"_class\":\"toc\",\"_version\":\"2\",\"navigations\":{"
                + "\"main\":{\"reader_type\":\"pdf\",\"content\":[{\"toc_id\":\"a\",\"title\":\"Intro\","
                + "\"content\":[{\"toc_id\":\"b\",\"title\":\"Child\","
                + "\"default_location\":{\"type\":\"pagePosition\",\"location\":\"0/0/1\"}}]}]},"
                + "\"comment\":\"not a table\"}}";

        // The JSON is turned into UTF-8 bytes because the parser reads from an InputStream.
        JsonTocNextgen toc = JSONTocNextgenParser.parse(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));

        assertEquals("toc", toc.getTocClass());
        // One table only: "comment" holds a string, not a table object, and is left out.
        assertEquals(1, toc.getNavigations().getTocs().size());
        JsonTocNextgenData main = toc.getNavigations().getTocs().get("main");
        assertEquals("pdf", main.getReader_type());
        JsonTocNextgenContent intro = main.getContent().get(0);
        assertEquals("Intro", intro.getTitle());
        // The child comes from the content array inside Intro's entry, so nested lists are read at
        // each level.
        JsonTocNextgenContent child = intro.getContent().get(0);
        assertEquals("b", child.getTocId());
        // default_location keeps its location string as written, "0/0/1".
        assertEquals("0/0/1", child.getDefault_location().getLocation());
        assertNull(child.getContent());
    }
}
