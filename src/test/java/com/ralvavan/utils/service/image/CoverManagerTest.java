/*
 * Tests the URL builder returned by CoverManager.getUrlProvider. Ids, size, format and scale type
 * become query parameters added to the base URL. A request for nearly the same size reuses an
 * earlier URL, and a higher version yields a new URL that carries that version.
 */
package com.ralvavan.utils.service.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.net.Uri;

import com.ralvavan.utils.service.Kyashu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Cover URLs on the image service: built from ids and size, reused for a close size, rebuilt for a
 * newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverManagerTest {

    private static final String BASE = "https://images.example/cover?service=portal";

    @Test
    public void coverUrlCarriesTheIdsAndTheWantedSize() {
        CoverManager manager = new CoverManager(BASE);
        String url = manager.getUrlProvider()
                .setIds(Arrays.asList("a1", "b2"))
                .setSize(new Point(200, 300))
                .setFormat(Kyashu.Format.JPG)
                .setScaleType(Kyashu.ScaleType.FILL)
                .getImageUrl();

        Uri uri = Uri.parse(url);
        assertEquals("portal", uri.getQueryParameter("service"));
        // Several ids are joined by commas into one id parameter.
        assertEquals("a1,b2", uri.getQueryParameter("id"));
        assertEquals("200", uri.getQueryParameter("w"));
        assertEquals("300", uri.getQueryParameter("h"));
        assertEquals("jpg", uri.getQueryParameter("format"));
        assertEquals("fill", uri.getQueryParameter("mode"));
        // No version was set, so there is no v parameter.
        assertNull(uri.getQueryParameter("v"));
    }

    @Test
    public void closeSizeReusesTheUrlAndNewerVersionRebuildsIt() {
        CoverManager manager = new CoverManager(BASE);
        String first = manager.getUrlProvider().setId("a1").setSize(new Point(200, 300)).setVersion(1).getImageUrl();

        // 202x300 is within the 4% area tolerance of 200x300
        String close = manager.getUrlProvider().setId("a1").setSize(new Point(202, 300)).setVersion(1).getImageUrl();
        assertEquals(first, close);

        String newer = manager.getUrlProvider().setId("a1").setSize(new Point(202, 300)).setVersion(2).getImageUrl();
        // Same id and size as close, so only the version change can make this differ.
        assertNotEquals(first, newer);
        assertEquals("2", Uri.parse(newer).getQueryParameter("v"));
    }
}
