package jp.co.valvilio.magazine.provider.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.model.db.Ranking;
import jp.co.valvilio.magazine.model.db.RankingInfo;
import jp.co.valvilio.magazine.provider.api.deserializer.RankingResponseDeserializer;
import jp.co.valvilio.magazine.provider.api.response.BooksMagazine;

/**
 * The API answers as the app's Gson reads them: the ranking deserializer and the enum adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseParsingTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Ranking.class, new RankingResponseDeserializer())
            .registerTypeAdapterFactory(new EnumAdapterFactory())
            .create();

    @Test
    public void rankingReadsPeriodAndItems() {
        Ranking ranking = gson.fromJson("{\"period\":{\"start\":\"2024-01-01\",\"end\":\"2024-01-07\"},"
                + "\"items\":[{\"rank\":1,\"titleId\":\"t1\",\"issueId\":\"i1\",\"titleName\":\"Weekly\"},"
                + "{\"rank\":2,\"titleId\":\"t2\",\"issueId\":\"i2\",\"titleName\":\"Monthly\"}]}", Ranking.class);

        assertEquals("2024-01-01", ranking.getStart());
        assertEquals("2024-01-07", ranking.getEnd());
        assertEquals(2, ranking.getItems().size());
        RankingInfo second = ranking.getItems().get(1);
        assertEquals(2, second.getRank());
        assertEquals("t2", second.getTitleId());
        assertEquals("i2", second.getIssueId());
        assertEquals("Monthly", second.getTitleName());
        // the copy that RankingDbProvider hands out holds its own items
        Ranking copy = new Ranking(ranking);
        assertEquals("Weekly", copy.getItems().get(0).getTitleName());
        assertTrue(copy.getItems().get(0) != ranking.getItems().get(0));
    }

    @Test
    public void rankingWithoutItemsKeepsItsPeriod() {
        Ranking ranking = gson.fromJson("{\"period\":{\"start\":\"a\",\"end\":\"b\"}}", Ranking.class);
        assertEquals("b", ranking.getEnd());
        assertTrue(ranking.isEmpty());
    }

    @Test
    public void rankingWithoutPeriodIsNull() {
        assertNull(gson.fromJson("{\"items\":[]}", Ranking.class));
    }

    @Test
    public void enumIsReadAndWrittenByItsMarkedValue() {
        BooksMagazine books = gson.fromJson("{\"Item\":{\"availability\":\"5\",\"itemUrl\":\"u\"}}", BooksMagazine.class);
        assertEquals(BooksMagazine.Item.Availability.PRE_ORDER, books.getItem().getAvailability());
        assertEquals("\"2\"", gson.toJson(BooksMagazine.Item.Availability.SHIPS_IN_3_TO_7_DAYS));
    }
}
