/*
 * Builds a FavoriteCategories object from a Json response. Each element of the "categories" array
 * is mapped through Gson's own handling of FavoriteCategory, then the result is stamped with the
 * current time. Any failure is logged and turns the whole result into null.
 */
package jp.co.valvilio.magazine.provider.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.model.db.FavoriteCategory;
import jp.co.valvilio.magazine.util.AppLogger;

public class FavoriteCategoriesResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseFavoriteCategories(json, typeOfT, context);
    }

    public FavoriteCategories parseFavoriteCategories(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        FavoriteCategories categories = new FavoriteCategories();
        try {
            JsonObject root = json.getAsJsonObject();
            JsonArray categoryArray = root.getAsJsonArray("categories");
            // An absent "categories" key gives an empty list; a key whose value is not an array
            // throws and leads to null.
            if (categoryArray != null && !categoryArray.isJsonNull()) {
                for (int i = 0; i < categoryArray.size(); i++) {
                    // Mapping is delegated to whatever adapter Gson has for FavoriteCategory, so
                    // the element's fields follow that mapping; a non-object element throws.
                    FavoriteCategory item = context.deserialize(categoryArray.get(i).getAsJsonObject(), FavoriteCategory.class);
                    categories.getCategories().add(item);
                }
            }
            // Set even for an empty list, so the date shows when the data was fetched, not whether
            // any was found.
            categories.setUpdatedDate(System.currentTimeMillis());
            return categories;
        } catch (Exception ex) {
            AppLogger.INSTANCE.error("error in deserializing ranking", ex);
            // One bad element discards every category parsed before it.
            return null;
        }
    }

}
