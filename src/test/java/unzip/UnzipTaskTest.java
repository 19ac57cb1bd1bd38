/*
 * Builds small zip files in a temporary folder and calls UnzipTask.unzip on them directly, passing
 * the same paths and the same two flags that were given to the constructor. With the flags true,
 * false, the extracted files replace the old destination contents, a .nomedia file is added, no
 * "_tmp" folder is left beside the destination and the archive is deleted. Folder entries, empty
 * files and nested folders are all kept. An entry that climbs out of the destination throws
 * SecurityException, and a file that is not a zip gives false.
 */
package unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate name and content, so their count must be even; a name ending in "/"
     * becomes a folder entry. TemporaryFolder.newFile throws if issue.zip already exists, so each
     * test can call this only once.
     */
    private File zip(String... namesAndContents) throws Exception {
        File zip = folder.newFile("issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void extractsThroughATempFolderThatReplacesTheOldOne() throws Exception {
        File zip = zip("pages/1.xml", "<page/>", "manifest.json", "{}");
        File dest = new File(folder.getRoot(), "issue");
        // The stale folder must be gone afterwards, which shows the old destination is replaced
        // and not merged into.
        assertTrue(new File(dest, "stale").mkdirs());
        UnzipTask task = new UnzipTask(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath(), true, false);

        assertTrue(task.unzip(zip.getPath(), dest.getPath(), true, false));

        assertEquals("<page/>", new String(Files.readAllBytes(new File(dest, "pages/1.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, ".nomedia").exists());
        assertFalse(new File(dest, "stale").exists());
        assertFalse(new File(dest.getPath() + "_tmp").exists());
        assertFalse(zip.exists());
    }

    /** A folder's entry listed after its files, an empty file and a nested folder whose parent has no entry. */
    @Test
    public void keepsFolderFilesEmptyFilesAndNestedFolders() throws Exception {
        File zip = zip("pages/1.xml", "<page/>", "pages/", "", "pages/blank.txt", "", "media/img/", "");
        File dest = new File(folder.getRoot(), "issue");

        // With both flags false, this test checks only the entry handling.
        assertTrue(new UnzipTask(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath(), false, false)
                .unzip(zip.getPath(), dest.getPath(), false, false));

        assertTrue(new File(dest, "pages/1.xml").isFile());
        assertTrue(new File(dest, "pages/blank.txt").isFile());
        assertTrue(new File(dest, "media/img").isDirectory());
    }

    @Test(expected = SecurityException.class)
    public void entryLeavingTheFolderStopsTheExtraction() throws Exception {
        // With dest at root/issue, "../outside.txt" would resolve to root/outside.txt, outside the
        // destination.
        File zip = zip("../outside.txt", "x");
        File dest = new File(folder.getRoot(), "issue");
        // The last flag is true here, and the test expects the exception to leave unzip rather
        // than be turned into a false result.
        new UnzipTask(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath(), false, true)
                .unzip(zip.getPath(), dest.getPath(), false, true);
    }

    @Test
    public void brokenArchiveReportsFailure() throws Exception {
        File notZip = folder.newFile("broken.zip");
        // Content that is not a zip archive, under a .zip name; unzip must answer false instead of
        // throwing.
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        File dest = new File(folder.getRoot(), "issue");
        assertFalse(new UnzipTask(RuntimeEnvironment.getApplication(), notZip.getPath(), dest.getPath(), false, false)
                .unzip(notZip.getPath(), dest.getPath(), false, false));
    }
}
