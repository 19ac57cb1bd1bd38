/*
 * Mutable record describing a selectable item by label, path, type, id and a selected flag, with
 * equality based on the id alone.
 */
package app.physics;

/**
 * Item info
 */
public class ItemInfo {
    String label;
    String path;
    boolean selected;
    String type;
    String id;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemInfo))
            return false;
        else {
            ItemInfo item = (ItemInfo) o;
            // Two items with the same id are equal whatever their other fields hold; the other
            // item's id must be non-null, since equals is called on it.
            return item.id.equals(this.id);
        }
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }
}
