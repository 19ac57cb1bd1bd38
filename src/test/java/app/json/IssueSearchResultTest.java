/*
 * Builds IssueSearchResult from JSON shaped like an issue search response and checks the parsed
 * hits. Optional fields that are absent or null come back null, a missing hits array throws
 * ParseException, and a parsed result survives Java serialization with equal hits and a working
 * title lookup.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralvavan.dp.connection.exception.ParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueSearchResultTest {

    @Test
    public void readsHitsWithOptionalFieldsLeftNull() throws Exception {
        // "name" is an explicit JSON null, while the reader id and type are absent; both cases
        // read back as null. publication_date is a string here, yet it is read back as a long.
        IssueSearchResult result = new IssueSearchResult(new JSONObject(
                "{\"issues\":{\"total\":7,\"hits\":[{\"id\":\"i1\",\"name\":null,\"title_name\":{\"ja\":\"T\"},\"publication_date\":\"1700000000\","
                        + "\"cover_id\":[\"c1\",\"c2\"],\"_contains\":[{\"zave_id\":\"z1\",\"num_pages\":12,"
                        + "\"_info\":{\"kind\":\"pdf\"}}]}]}}"));

        assertEquals(7, result.getTotal());
        IssueSearchResult.IssueHit hit = result.getHits().get(0);
        assertEquals("i1", hit.getId());
        assertNull(hit.getName());
        assertEquals(1700000000L, hit.getPublicationTimestamp());
        assertEquals(2, hit.getCoverIds().size());
        // Each entry of a hit's "_contains" array becomes one content, whose kind is taken from
        // its nested "_info" object.
        IssueSearchResult.IssueHit.IssueHitContent content = hit.getContents().get(0);
        assertEquals("z1", content.getZaveId());
        assertNull(content.getReaderId());
        assertEquals(12, content.getPageCount());
        assertEquals("pdf", content.getKind());
        assertNull(content.getType());
    }

    @Test
    public void missingHitsIsAParseError() throws Exception {
        try {
            // "issues" carries only a total, with no "hits".
            new IssueSearchResult(new JSONObject("{\"issues\":{\"total\":1}}"));
            // Reached only if the constructor did not throw.
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void aResultWithHitsIsSerializedAndReadBack() throws Exception {
        IssueSearchResult result = new IssueSearchResult(new JSONObject(
                "{\"issues\":{\"total\":1,\"hits\":[{\"id\":\"i1\",\"title_name\":{\"default\":\"T\"},"
                        + "\"match_info\":{\"name\":\"n\",\"_keywords\":[\"k\"]},\"_contains\":[{\"zave_id\":\"z1\"}]}]}}"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        IssueSearchResult read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The round trip needs the result, its hits and their contents to be Serializable; any
            // field that is not would make writeObject throw NotSerializableException.
            read = (IssueSearchResult) in.readObject();
        }

        // Comparing the lists relies on the hits' equals.
        assertEquals(result.getHits(), read.getHits());
        // The title map holds only "default", and asking for "fr" still gives "T": a language that
        // is missing falls back to the default entry.
        assertEquals("T", read.getHits().get(0).getTitleName("fr"));
    }
}
