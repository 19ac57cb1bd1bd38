/*
 * Kiosk entry built from a Stitch: its stitch id becomes the key and its display name the label.
 * Equality adds the label to the KioskItem comparison, and the hash folds it in with the same
 * factor of 31.
 */
package app.kiosk.catalog;

import com.ralvavan.stitch.presentation.entity.Stitch;

public class StitchItem extends KioskItem {
    private String label;

    public StitchItem(Stitch stitch) {
        super(stitch.getStitchId());
        label = stitch.getDisplayName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchItem that = (StitchItem) o;

        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
