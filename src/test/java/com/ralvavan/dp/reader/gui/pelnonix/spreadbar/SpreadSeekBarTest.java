package com.ralvavan.dp.reader.gui.pelnonix.spreadbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.menu.model.PelnoNixSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import view.utils.Pixels;

@RunWith(RobolectricTestRunner.class)
public class SpreadSeekBarTest {

    @Test
    public void theThumbnailStripsPaddingMakesRoomForTheThumbFromTheFirstLayout() {
        Context context = RuntimeEnvironment.getApplication();
        Pixels.initCache(context.getResources().getDisplayMetrics());
        // set up as SpreadPelnoNix sets it up, in thumbnail mode, for 11 pages
        SpreadSeekBar bar = new SpreadSeekBar(context, false);
        bar.setPadding(0, 0, 0, 0);
        PelnoNixSettings settings = new PelnoNixSettings();
        settings.setColumns(0);
        bar.setSettings(settings);
        bar.setDataSource((index, scale) -> Bitmap.createBitmap((int) scale, (int) scale, Bitmap.Config.ARGB_8888));
        bar.setMax(10);
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(66, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 66);

        // 44 px thumbnails: the strip, 11 * 47 - 1 = 516 px, is centred 42 px in; the 74 px thumb
        // (1.7 * 44) moves the left padding by -15 / 2 and the right one by 37 + 22
        assertEquals(42 - 7, bar.getPaddingLeft());
        assertEquals(42 + 59, bar.getPaddingRight());
    }
}
