/*
 * Tests StitchStorage's two DAOs, built on the Robolectric application: the session DAO holds
 * widgets found by stitch id, and the config DAO holds stitches grouped by key and locale. Each
 * test makes a new StitchStorage, writes with createOrUpdate and reads back through the DAO's
 * finders. The cases cover a round trip of widget fields, copying shared fields from one locale's
 * stitch to the other locales, and deleting by an exact stitch id.
 */
package app.store2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.Widget;
import com.ralvavan.stitch.presentation.entity.WidgetBanner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.content.ItemType;
import app.content.LayoutType;

@RunWith(RobolectricTestRunner.class)
public class StitchStorageTest {

    /**
     * All stitches share the key "home", and the display name carries the locale, so a copied name
     * is easy to tell apart from a row's own name.
     */
    private static Stitch stitch(String id, String locale, boolean isDefault) {
        Stitch stitch = new Stitch();
        stitch.setStitchId(id);
        stitch.setKey("home");
        stitch.setLocale(locale);
        stitch.setDisplayName("Home " + locale);
        stitch.setDefault(isDefault);
        return stitch;
    }

    @Test
    public void widgetsAreStoredAndFoundByTheirStitch() {
        StitchStorage storage = new StitchStorage(RuntimeEnvironment.getApplication());
        WidgetBanner banner = new WidgetBanner();
        banner.setId("w1");
        banner.setStitchId("home_en");
        banner.setType(ItemType.banner);
        banner.setRender(LayoutType.Banner);
        banner.setContent(new Widget.Size(320, 120));
        banner.setHasParallax(true);
        storage.getSessionDao().createOrUpdate(banner);

        List<WidgetBanner> found = storage.getSessionDao().findByKey("home_en");
        assertEquals(1, found.size());
        WidgetBanner read = found.get(0);
        assertEquals(ItemType.banner, read.getType());
        // The value stored through setRender is expected to come back from getBadge.
        assertEquals(LayoutType.Banner, read.getBadge());
        assertEquals(120, read.getContent().getHeight());
        assertTrue(read.isParallaxEnabled());
        // A stitch id that has no stored widgets returns an empty list, not null.
        assertTrue(storage.getSessionDao().findByKey("home_de").isEmpty());
    }

    @Test
    public void localeVariantsTakeTheSharedFieldsButKeepTheirOwnRow() {
        StitchStorage storage = new StitchStorage(RuntimeEnvironment.getApplication());
        storage.getConfigDao().createOrUpdate(stitch("home_en", "en", true));
        storage.getConfigDao().createOrUpdate(stitch("home_de", "de", true));

        // Update from the "en" row under key "home". The count of 1 is the "de" row alone: it
        // takes "Start" and keeps default true, while the "en" row keeps "Home en".
        assertEquals(1, storage.getConfigDao().updateFields("home", "en", false, "Start", true));
        Stitch german = storage.getConfigDao().findByQuery("stitchId", "home_de").get(0);
        assertEquals("Start", german.getDisplayName());
        assertTrue(german.getDefault());
        assertEquals("Home en", storage.getConfigDao().findByQuery("stitchId", "home_en").get(0).getDisplayName());

        // The same call, but with the third argument true. After it, the German row's default flag
        // is expected to be false.
        storage.getConfigDao().updateFields("home", "en", true, "Start", true);
        assertFalse(storage.getConfigDao().findByQuery("stitchId", "home_de").get(0).getDefault());
    }

    @Test
    public void deletingAStitchsWidgetsKeepsThoseOfAStitchWhoseIdOnlyLooksAlike() {
        StitchStorage storage = new StitchStorage(RuntimeEnvironment.getApplication());
        // These two ids differ by a single character, and deleting one of them must leave the
        // other's widget stored.
        for (String stitchId : new String[] {"home_en", "home-en"}) {
            WidgetBanner banner = new WidgetBanner();
            banner.setId("w-" + stitchId);
            banner.setStitchId(stitchId);
            storage.getSessionDao().createOrUpdate(banner);
        }

        // deleteByKey returns how many rows it removed, and only the exact id "home_en" matches.
        assertEquals(1, storage.getSessionDao().deleteByKey("home_en"));
        assertTrue(storage.getSessionDao().findByKey("home_en").isEmpty());
        assertEquals(1, storage.getSessionDao().findByKey("home-en").size());
    }
}
