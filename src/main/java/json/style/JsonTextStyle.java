/*
 * Holds a text style read from a Gson JSON object (font family, font size, horizontal and vertical
 * alignment) and lists those values through toString.
 */
package json.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonTextStyle extends NotificationCleaner {

    private String fontFamily;
    /**
     * Stays 0, and the three strings stay null, when the constructor is given a null element.
     */
    private int fontSize = 0;

    private String horizontalAlign;
    private String verticalAlign;

    public JsonTextStyle(JsonElement textStyleJsonElement) {

        if (textStyleJsonElement != null) {
            JsonObject textStyleJsonObject = textStyleJsonElement.getAsJsonObject();

            // All four keys must be present: for a missing key get returns null and the following
            // getAs call throws a NullPointerException, and a non-object element already fails in
            // getAsJsonObject.
            fontFamily = textStyleJsonObject.get("fontFamily").getAsString();
            fontSize = textStyleJsonObject.get("fontSize").getAsInt();

            horizontalAlign = textStyleJsonObject.get("horizontalAlign").getAsString();
            verticalAlign = textStyleJsonObject.get("verticalAlign").getAsString();
        }
    }

    @Override
    public String toString() {

        // The hash code follows the label with no separator, e.g. "JSONTextStyle12345".
        String message = "JSONTextStyle" + hashCode();
        message += "\n\tFont family(" + fontFamily + ")"
                +", Font size(" + fontSize + ")"
                +", horizontal align("+horizontalAlign + ")"
                +", vertical align("+verticalAlign + ")";
        return message;
    }
}
