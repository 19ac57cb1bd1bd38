/*
 * A directory of clipping items that sorts its children on each request and orders itself against
 * other items. Two directories compare by name; other pairs fall back to the base ordering.
 * Equality also accepts directories with the same path ignoring case and the same hidden flag.
 */
package com.ralvavan.dp.kioskwidgets.zentenor;

import java.util.Collections;
import java.util.List;

public class ClippingDirectory extends ClippingItem {

    private List<ClippingItem> children;
    private boolean hidden;

    @Override
    public int compareTo(Object another)
    {
        ClippingItem item = (ClippingItem)another;

        return compareItems(item);
    }

    public List<ClippingItem> getChildren() {
        // Sorts the stored list in place and returns that same list, so callers holding it earlier
        // see the new order.
        Collections.sort(children);
        return children;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int compareItems(ClippingItem clippingItem)
    {
        if (this.getFileType().equals(clippingItem.getFileType()))
        {
            // Assumes an item with the same file type is a ClippingDirectory; another class with
            // that type would fail this cast.
            ClippingDirectory directory = (ClippingDirectory)clippingItem;
            return getName().compareTo(directory.getName());
        }
        else
        {
            return super.compareItems(clippingItem);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean isEquals = super.equals(obj);

        if (obj instanceof ClippingDirectory) {
            ClippingDirectory other = (ClippingDirectory) obj;

            // && binds tighter than ||, so this reads: base equality, or same path ignoring case
            // together with the same hidden flag.
            isEquals = isEquals || other.getPath().equalsIgnoreCase(getPath()) &&
                    other.isHidden() == isHidden();
        }

        return isEquals;
    }
}
