/*
 * Rectangle read from a JSON object with numeric keys "x", "y", "width" and "height".
 */
package app.translation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BubbleFrame {

    public double x;
    public double y;
    public double width;
    public double height;

    public BubbleFrame(JsonElement frameElem) {

        // A null element leaves all four values at 0.
        if (frameElem == null) {
            return;
        }

        JsonObject frame = frameElem.getAsJsonObject();
        // Each of the four keys must be present, because a missing key fails when it is read.
        x = frame.get("x").getAsDouble();
        y = frame.get("y").getAsDouble();
        width = frame.get("width").getAsDouble();
        height = frame.get("height").getAsDouble();
    }


}
