/*
 * Catalog entry identified by a string key, with priority, scale and rank values that callers set
 * after construction. Equality and hash code depend only on the key and the exact runtime class,
 * so two entries with the same key but different ranks are equal.
 */
package app.kiosk.catalog;

public class BaseItem {
    protected String key;
    protected int priority;
    protected float scale;
    protected int rank;

    public BaseItem(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseItem baseItem = (BaseItem) o;

        return key != null ? key.equals(baseItem.key) : baseItem.key == null;

    }

    public String getKey() {
        return key;
    }

    public int getPriority() {
        return priority;
    }

    public int getRank() {
        return rank;
    }

    public float getScale() {
        return scale;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
