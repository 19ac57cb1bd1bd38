/*
 * Tests that BitmapUtils.getOptimizedBitmap decodes a PNG, from a path or a stream, halving its
 * size until it fits the given maximum. Also tests that addAllAroundShadow grows a bitmap by the
 * given insets. writePng saves an empty image of the given size in a per-test temporary folder for
 * the decoding test.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File writePng(int width, int height) throws Exception {
        File file = folder.newFile("image.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void optimizedBitmapIsSampledDownByPowersOfTwoUnderTheMaximum() throws Exception {
        File file = writePng(400, 200);

        // 400 halved twice is 100, within a maximum of 100; a maximum of 0 leaves the full 400
        // width.
        assertEquals(100, BitmapUtils.getOptimizedBitmap(file.getPath(), 100).getWidth());
        assertEquals(400, BitmapUtils.getOptimizedBitmap(file.getPath(), 0).getWidth());
        try (FileInputStream in = new FileInputStream(file)) {
            Bitmap fromStream = BitmapUtils.getOptimizedBitmap(file.getPath(), in, 300);
            // With a maximum of 300, one halving gives 200 by 100.
            assertEquals(200, fromStream.getWidth());
            assertEquals(100, fromStream.getHeight());
        }
    }

    @Test
    public void allAroundShadowEnlargesTheImageByItsInsets() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        Bitmap shadowed = BitmapUtils.addAllAroundShadow(source, new Rect(10, 5, 10, 5), Color.BLACK);

        // The Rect holds left, top, right and bottom insets: 40 + 10 + 10 = 60 wide and 30 + 5 + 5
        // = 40 high.
        assertEquals(60, shadowed.getWidth());
        assertEquals(40, shadowed.getHeight());
    }
}
