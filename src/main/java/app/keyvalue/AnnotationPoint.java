/*
 * Holds a string key paired with a Constants.Point2 value, both set once by the constructor.
 */
package app.keyvalue;

import com.ralvavan.dp.reader.model.Constants;

public class AnnotationPoint {
    private String key;
    private Constants.Point2 constant;

    public AnnotationPoint(String key, Constants.Point2 constant) {
        this.key = key;
        this.constant = constant;
    }
}
