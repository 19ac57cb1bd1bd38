package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZaveDownloadManagerTest {

    @Test
    public void progressOfAZaveWhosePartsComeFromItsDocumentInfoCountsTheDownloadedParts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File zave = new File(ZaveDownloadManager.getInstance(app).getFinalDestPath("_9_src"));
        zave.mkdirs();
        Files.write(new File(zave, "documentInfo.xml").toPath(), ("<document><resources>"
                + "<resource id=\"p1\" path=\"part1.zip\"/><resource id=\"p2\" path=\"part2.zip\"/>"
                + "</resources></document>").getBytes(StandardCharsets.UTF_8));
        new File(ZaveDownloadManager.createZavePartFolder(zave.getPath()), "p1").createNewFile();

        // 15 for the first part, 85 shared by the two parts, one of them downloaded
        assertEquals(58, ZaveDownloadManager.getInstance(app).getGlobalProgress("_9_src"));
    }

    @Test
    public void partlyDownloadedMultiPartZaveWithoutAUrlIsResumed() {
        Context app = RuntimeEnvironment.getApplication();
        ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
        new File(manager.getFinalDestPath("_78_src")).mkdirs();
        List<String> heard = new ArrayList<>();
        ZaveDownloadManager.ZaveDownloadManagerListener listener = new ZaveDownloadManager.ZaveDownloadManagerListener() {
            @Override
            public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) {
                heard.add("first part " + zaveId);
            }

            @Override
            public void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception exception) {
                heard.add("failed " + zaveId + ": " + exception);
            }
        };
        manager.addListener(listener);
        try {
            manager.getZave(new DownloadRequest.Builder("_78_src", null, ZaveDownloadManager.ZaveType.MULTIPART).build());
        } finally {
            manager.removeListener(listener);
        }

        assertEquals("[first part _78_src]", heard.toString());
    }
}
