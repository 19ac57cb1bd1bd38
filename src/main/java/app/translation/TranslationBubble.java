/*
 * One text bubble read from a JSON object: id, text, optional text style and optional frame. Each
 * key is read only when present, so any missing field stays null.
 */
package app.translation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import json.style.JsonTextStyle;

public class TranslationBubble {

    private String id = null;
    private String text = null;
    private JsonTextStyle textStyle = null;
    private BubbleFrame frame = null;

    public TranslationBubble() {
    }

    public TranslationBubble(JsonElement bubbleJsonObject) {

        // The element must be a JSON object, because getAsJsonObject throws for any other kind.
        JsonObject bubble = bubbleJsonObject.getAsJsonObject();
        if (bubble.has("id")) {
            id = bubble.get("id").getAsString();
        }

        if (bubble.has("text")) {
            text = bubble.get("text").getAsString();
        }

        if (bubble.has("textStyle")) {
            JsonElement textStyleElem = bubble.get("textStyle");
            textStyle = new JsonTextStyle(textStyleElem);
        }

        if (bubble.has("frame")) {

            JsonElement frameElem = bubble.get("frame");
            frame = new BubbleFrame(frameElem);
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
