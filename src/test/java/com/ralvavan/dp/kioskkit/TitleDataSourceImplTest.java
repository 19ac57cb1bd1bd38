package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.titles2.TitleDataSourceImpl;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.callback2.ResultCallback;
import jp.co.valvilio.magazine.PassedStart;

/**
 * The title source answers a cache read (flag 1) from the kiosk's stored titles: one title by its
 * id, and the whole range of titles (the repository's loadTitlesPage: bounds -1).
 */
@RunWith(RobolectricTestRunner.class)
public class TitleDataSourceImplTest {

    private static Title title(String id) {
        Title title = new Title();
        title.setId(id);
        title.setName("name of " + id);
        return title;
    }

    @Test
    public void storedTitlesAnswerACacheRead() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        PassedStart.stored(() -> kiosk.dbHelper.getTitleDao().createOrUpdateAll(Arrays.asList(title("ds-t1"), title("ds-t2"))));
        TitleDataSourceImpl source = new TitleDataSourceImpl(RuntimeEnvironment.getApplication());

        final List<Title> titles = new ArrayList<>();
        source.loadTitle("ds-t2", 1, new ResultCallback<Title>() {
            @Override
            public void onResult(Title title, int flags, ConnectionError error) {
                assertTrue(ConnectionError.isSuccess(error));
                titles.add(title);
            }
        });
        assertEquals(1, titles.size());
        assertEquals("name of ds-t2", titles.get(0).getName());

        final HashSet<String> all = new HashSet<>();
        source.fetchTitles(1, -1, -1, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(List<Title> list, int flags, ConnectionError error) {
                for (Title title : list) {
                    all.add(title.getId());
                }
            }
        });
        // the controller's store is shared with the other tests of this run: other titles may be there too
        assertTrue(all.containsAll(Arrays.asList("ds-t1", "ds-t2")));
    }

    /** A page of titles by ids (TitleRepositoryImpl's loadTitlesByIds) skips offset titles and holds at most limit. */
    @Test
    public void aPageOfTitlesByIdsHoldsLimitTitlesAfterTheOffset() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        List<Title> stored = Arrays.asList(title("pg-t1"), title("pg-t2"), title("pg-t3"));
        for (int i = 0; i < stored.size(); i++) {
            stored.get(i).setPeriodicity(String.valueOf(3 - i));
        }
        PassedStart.stored(() -> kiosk.dbHelper.getTitleDao().createOrUpdateAll(stored));

        final List<String> page = new ArrayList<>();
        new TitleDataSourceImpl(RuntimeEnvironment.getApplication()).loadTitlesByIds(
                Arrays.asList("pg-t1", "pg-t2", "pg-t3"), false, 2, 1, 1, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(List<Title> list, int flags, ConnectionError error) {
                for (Title title : list) {
                    page.add(title.getId());
                }
            }
        });
        // sorted by periodicity, highest first: the third title alone
        assertEquals(Arrays.asList("pg-t3"), page);
    }
}
