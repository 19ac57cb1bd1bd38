package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.kioskkit.model.Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The kiosk's local search finds stored titles by any word of the query in their name or
 * description, whatever the case.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskKitControllerTest {

    private static Title title(String id, String name, String description) {
        Title title = new Title();
        title.setId(id);
        title.setName(name);
        title.setDescription(description);
        return title;
    }

    @Test
    public void searchTitlesMatchesAnyWordInNameOrDescription() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        // a write from the main looper is queued on the DAO's executor: stored from a worker thread, it is done on return
        Thread store = new Thread(() -> kiosk.dbHelper.getTitleDao().createOrUpdateAll(Arrays.asList(
                title("t1", "Weekly Sport", "Matches and results"),
                title("t2", "Garden Life", "Plants for the SEASON"),
                title("t3", "City News", "Local politics"))));
        store.start();
        store.join();

        List<Title> bySport = kiosk.searchTitles("sport");
        List<Title> byTwoWords = kiosk.searchTitles("season results");

        assertEquals(1, bySport.size());
        assertEquals("t1", bySport.get(0).getId());
        assertEquals(2, byTwoWords.size());
    }
}
