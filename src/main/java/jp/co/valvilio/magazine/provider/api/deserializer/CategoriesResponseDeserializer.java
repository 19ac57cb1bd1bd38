/*
 * Builds a Categories object from a Json response. It walks the "categories" array, makes a
 * Category from each element's id, name and two displayOrder ints, and stamps the result with the
 * current time. Any missing field or wrong type stops the whole parse: the exception is logged and
 * null is returned instead of a partial list.
 */
package jp.co.valvilio.magazine.provider.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.util.AppLogger;

/**
 * Declared as a raw JsonDeserializer, so deserialize returns Object and the caller chooses which
 * type it is registered for.
 */
public class CategoriesResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseCategories(json, typeOfT, context);
    }

    /**
     * typeOfT and context are not used; every field is read by hand.
     */
    public Categories parseCategories(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Categories categories = new Categories();
        try {
            JsonObject root = json.getAsJsonObject();
            // If "categories" is absent this is null and the result is an empty list; if it is
            // present but not an array, the cast throws and null is returned.
            JsonArray categoryArray = root.getAsJsonArray("categories");
            if (categoryArray != null && !categoryArray.isJsonNull()) {
                for (int i = 0; i < categoryArray.size(); i++) {
                    JsonObject categoryJObj = categoryArray.get(i).getAsJsonObject();

                    // A missing key makes getAsJsonPrimitive return null, so the call after it
                    // throws and the whole result becomes null.
                    String categoryId = categoryJObj.getAsJsonPrimitive("categoryId").getAsString();
                    String categoryName = categoryJObj.getAsJsonPrimitive("categoryName").getAsString();

                    JsonObject displayOrder = categoryJObj.getAsJsonObject("displayOrder");

                    // Both order values must be present and numeric, for example "magazineList": 2
                    // and "favorite": 5.
                    int magazineList = displayOrder.getAsJsonPrimitive("magazineList").getAsInt();
                    int favorite = displayOrder.getAsJsonPrimitive("favorite").getAsInt();

                    Category item = new Category(categoryId, categoryName, magazineList, favorite);
                    categories.getCategories().add(item);
                }
            }
            // The timestamp is set even when no array was found, so callers can get an empty but
            // freshly dated Categories.
            categories.setUpdatedDate(System.currentTimeMillis());
            return categories;
        } catch (Exception ex) {
            AppLogger.INSTANCE.error("error in deserializing ranking", ex);
            // Callers receive null rather than an exception on any bad input, so they must check
            // for it.
            return null;
        }
    }

}
