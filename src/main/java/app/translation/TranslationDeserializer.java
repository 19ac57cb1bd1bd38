/*
 * Gson deserializer that turns a JSON object into a TranslationSpread. Each member value is parsed
 * as a TranslationBubble and stored under the bubble's own id; the member names are not used.
 */
package app.translation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TranslationDeserializer implements JsonDeserializer<TranslationSpread> {

    @Override
    public TranslationSpread deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject reading = json.getAsJsonObject();
        Map<String, TranslationBubble> bubbles = null;

        // An empty object produces a spread whose bubble map is null, not empty.
        if (reading.entrySet().size() > 0) {

            bubbles = new HashMap<String, TranslationBubble>();
            Set<Map.Entry<String, JsonElement>> bubblesList = reading.entrySet();

            for (Map.Entry<String, JsonElement> jsonEntry : bubblesList) {
                JsonElement bubbleJsonObject = jsonEntry.getValue();
                TranslationBubble translationBubble = new TranslationBubble(bubbleJsonObject);
                // Bubbles with the same id overwrite each other, so the later one wins. Every
                // bubble without an id shares the null key.
                bubbles.put(translationBubble.getId(), translationBubble);
            }
        }

        return new TranslationSpread(bubbles);
    }

}
