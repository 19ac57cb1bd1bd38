/*
 * Every DividerItem equals every other and shares one hash code and the id "divider", so equals,
 * hashCode and getItemId agree across instances.
 */
package searchitems;

import items.ItemIdentifiable;

/**
 * The row that closes a search list.
 */
public class DividerItem implements ItemIdentifiable {

    @Override
    public String getItemId() {
        return "divider";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DividerItem;
    }

    @Override
    public int hashCode() {
        return DividerItem.class.hashCode();
    }
}
