/*
 * Stores a key and value pair given at construction; getValue returns only the value.
 */
package app.keyvalue;

public class ShotInfo {
    private String key;
    private String value;

    public ShotInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
