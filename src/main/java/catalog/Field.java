/*
 * A mutable holder for one catalog field, filled through its setters one value at a time and read
 * back through its getters, with no checks or conversion on any value.
 */
package catalog;

public class Field {

    private int priority;

    private String type, label, id;
    private String key, value, hint;

    private float scale, weight;

    /**
     * Sets nothing, so until the setters run every string reads null and priority, scale and
     * weight read zero.
     */
    public Field() {
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public float getWeight() {
        return weight;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public String getKey() {
        return key;
    }

    public float getScale() {
        return scale;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
