/*
 * Tests that TranslationParser reads a translation JSON file, given by its path, into a
 * TranslationModel, and returns null for a missing file or a null path. Files are written into a
 * JUnit TemporaryFolder, which is removed after each test.
 */
package app.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesSpreadsWithBubblesKeyedByTheirOwnId() throws Exception {
        File file = folder.newFile("translation.json");
        try (Writer writer = new FileWriter(file)) {
            // "a" holds the cloud issue id and "d" the spreads. In each spread the bubbles sit
            // under arbitrary keys, but the parsed map is keyed by each bubble's "id", so "k1"
            // becomes "b1". "b" and "c" are not checked here.
            writer.write("{\"a\":\"issue-7\",\"b\":2,\"c\":3,\"d\":["
                    + "{\"k1\":{\"id\":\"b1\",\"text\":\"Hello\"},\"k2\":{\"id\":\"b2\",\"text\":\"World\"}},"
                    + "{}]}");
        }

        TranslationModel model = TranslationParser.parse(file.getPath());

        assertEquals("issue-7", model.getCloudIssueId());
        assertEquals(2, model.getSpreads().size());
        TranslationSpread first = model.getSpreads().get(0);
        assertEquals("Hello", first.getBubbles().get("b1").getText());
        assertEquals("World", first.getBubbles().get("b2").getText());
        // An empty spread object gives a spread whose bubble map is null, not empty.
        assertNull(model.getSpreads().get(1).getBubbles());
    }

    @Test
    public void missingFileOrPathGivesNull() {
        assertNull(TranslationParser.parse(new File(folder.getRoot(), "absent.json").getPath()));
        assertNull(TranslationParser.parse(null));
    }
}
