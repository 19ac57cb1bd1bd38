/*
 * Builds a Ranking object from a Json response. It reads the required "period" start and end
 * strings, then turns each "items" element into a RankingItemResponse through Gson and wraps it in
 * a RankingInfo. An absent items array ends the parse early; any other failure is logged and makes
 * the result null.
 */
package jp.co.valvilio.magazine.provider.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jp.co.valvilio.magazine.model.db.Ranking;
import jp.co.valvilio.magazine.model.db.RankingInfo;
import jp.co.valvilio.magazine.provider.api.response.RankingItemResponse;
import jp.co.valvilio.magazine.util.AppLogger;

public class RankingResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseRanking(json, typeOfT, context);
    }

    public Ranking parseRanking(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Ranking ranking = new Ranking();
        try {
            JsonObject root = json.getAsJsonObject();
            // "period" is required: if it is absent, the next line throws and the whole result is
            // null.
            JsonObject period = root.getAsJsonObject("period");
            ranking.setStart(period.getAsJsonPrimitive("start").getAsString());
            ranking.setEnd(period.getAsJsonPrimitive("end").getAsString());
            JsonArray itemList = root.getAsJsonArray("items");
            // If "items" is absent, the ranking is returned with only start and end set; unlike
            // the category parsers, no update date is stamped.
            if (itemList == null || itemList.isJsonNull()) {
                return ranking;
            }
            for (int i = 0; i < itemList.size(); i++) {
                // Each element goes through Gson's mapping for RankingItemResponse before
                // RankingInfo converts it, so that class's field names shape the Json this
                // accepts.
                RankingItemResponse itemResponse = context.deserialize(itemList.get(i).getAsJsonObject(), RankingItemResponse.class);
                RankingInfo item = new RankingInfo(itemResponse);
                ranking.getItems().add(item);
            }
            return ranking;
        } catch (Exception ex) {
            AppLogger.INSTANCE.error("error in deserializing ranking", ex);
            // Callers get null, not a partial ranking, when any item or the period fails to parse.
            return null;
        }
    }
}
