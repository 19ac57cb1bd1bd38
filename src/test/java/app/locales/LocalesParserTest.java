/*
 * Writes a small locales JSON file into a JUnit temporary folder and parses it with
 * LocalesParser.parseFile. The test checks that each entry under "languages" becomes one language
 * keyed by its code. It also checks that a path with no file behind it gives null rather than an
 * exception.
 */
package app.locales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalesParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheLanguagesOfALocalesFile() throws Exception {
        File file = folder.newFile("locales.json");
        try (FileWriter writer = new FileWriter(file)) {
            // fr is flagged origin_language and en has percent_complete 50.0; the assertions read
            // these flags back only through each entry's toString text.
            writer.write("{\"cloudIssueId\":\"42\",\"languages\":{\"fr\":{\"language\":\"fr\","
                    + "\"origin_language\":true},\"en\":{\"language\":\"en\",\"percent_complete\":50.0}}}");
        }
        LocalesModel model = LocalesParser.parseFile(file.getPath());
        assertEquals(2, model.getLanguages().size());
        assertTrue(model.getLanguages().get("fr").toString().contains("Original language"));
        assertTrue(model.getLanguages().get("en").toString().contains("Percent_complete(50.0)"));
    }

    @Test
    public void aMissingFileGivesNoModel() {
        // The file is never created, so the parser is given a path that points to nothing.
        assertNull(LocalesParser.parseFile(new File(folder.getRoot(), "none.json").getPath()));
    }
}
