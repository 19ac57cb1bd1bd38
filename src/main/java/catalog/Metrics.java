/*
 * Plain value holder for sizes, a base width, a unit, a key and a label; each field has its own
 * setter and only the label can be read back.
 */
package catalog;

public class Metrics {

    private float width, height;
    private float baseWidth;

    private String unit, key, label;

    public Metrics() {
    }

    public String getLabel() {
        return label;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }
}
