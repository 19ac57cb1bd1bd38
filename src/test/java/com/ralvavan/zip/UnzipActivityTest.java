package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The screen unpacks the archive it is given and answers RESULT_OK with both paths. */
    @Test
    public void unpacksTheArchiveAndReturnsThePaths() throws Exception {
        File zip = folder.newFile("issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pages/1.xml"));
            out.write("<page/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File target = new File(folder.getRoot(), "issue");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnzipActivity.class)
                .putExtra("ZipPath", zip.getPath())
                .putExtra("targetPath", target.getPath());

        Activity activity = Robolectric.buildActivity(UnzipActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(target.getPath(), result.getStringExtra("result"));
        assertEquals(zip.getPath(), result.getStringExtra("ZipPathResult"));
        assertTrue(new File(target, "pages/1.xml").exists());
    }
}
