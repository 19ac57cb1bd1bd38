/*
 * Tests BitmapUtils.fastblur with radius 2 on a 20 by 4 bitmap split into a black half and a white
 * half. Pixels far from the split must keep their colour, pixels beside it must turn grey, and
 * opaque pixels must stay opaque.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blur behind a highlighted issue (CyneZaHighlightIssueView's blur post-processor).
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsBlurTest {

    @Test
    public void blurSoftensAnEdgeAndKeepsFlatAreas() {
        // Left half black, right half white, 20 x 4.
        Bitmap source = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                source.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap target = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);

        BitmapUtils.fastblur(RuntimeEnvironment.getApplication(), source, target, 2);

        // Columns 0 and 19 lie at least nine pixels from the split between columns 9 and 10, well
        // beyond radius 2.
        assertEquals(Color.BLACK, target.getPixel(0, 1));
        assertEquals(Color.WHITE, target.getPixel(19, 2));
        int nearEdge = Color.red(target.getPixel(9, 1));
        assertTrue("grey at the edge: " + nearEdge, nearEdge > 0 && nearEdge < 255);
        // Column 10 starts the white half, so it must come out lighter than column 9 on the black
        // side.
        assertTrue(Color.red(target.getPixel(10, 1)) > nearEdge);
        assertEquals(255, Color.alpha(target.getPixel(9, 1)));
    }
}
