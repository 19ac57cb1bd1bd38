package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * UnzipService, started with a package and a target, unpacks the package there and tells its
 * listeners how each request ended.
 */
@RunWith(RobolectricTestRunner.class)
public class UnzipServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
    private UnzipService service;

    /** Starts the service and waits for the end of the request: "outPath|error" or "inPath|error". */
    @SuppressWarnings("unchecked")
    private String unzip(String zipPath, String targetPath) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnzipService.class)
                .putExtra("toUnzipPath", zipPath)
                .putExtra("targetPath", targetPath);
        service = Robolectric.buildService(UnzipService.class, intent).create().get();
        // nothing in the app registers a listener: the test adds one to the list the worker reads
        Field listeners = UnzipService.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<UnzipService.UnzipListener>) listeners.get(null)).add(new UnzipService.UnzipListener() {
            @Override
            public void onComplete(String outPath, String error) {
                results.add(outPath + "|" + error);
            }

            @Override
            public void onError(String inPath, String error) {
                results.add(inPath + "|" + error);
            }
        });
        service.onStartCommand(intent, 0, 1);
        return results.poll(10, TimeUnit.SECONDS);
    }

    private File pagePackage() throws Exception {
        File zip = folder.newFile("issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pages/1.xml"));
            out.write("<page/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void packageIsUnpackedIntoTheTarget() throws Exception {
        File zip = pagePackage();
        File target = new File(folder.getRoot(), "issue");

        assertEquals(target.getPath() + "|null", unzip(zip.getPath(), target.getPath()));
        assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/1.xml").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target.getPath() + "_tmp").exists());
    }

    @Test
    public void aRequestThatComesOnceTheQueueRanDryIsUnpackedToo() throws Exception {
        File zip = pagePackage();
        File first = new File(folder.getRoot(), "first");
        File second = new File(folder.getRoot(), "second");
        assertEquals(first.getPath() + "|null", unzip(zip.getPath(), first.getPath()));
        // the worker thread ends with the queue
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(UnzipService.class.getName() + "$")) {
                thread.join(10000);
            }
        }

        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), UnzipService.class)
                .putExtra("toUnzipPath", zip.getPath()).putExtra("targetPath", second.getPath()), 0, 2);

        File page = new File(second, "pages/1.xml");
        for (int i = 0; i < 100 && !page.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(page.exists());
    }

    @Test
    public void missingPackageEndsWithItsError() throws Exception {
        File target = new File(folder.getRoot(), "issue");

        assertEquals(target.getPath() + "|File Not Found Error.", unzip(new File(folder.getRoot(), "missing.zip").getPath(), target.getPath()));
        assertFalse(target.exists());
    }
}
