/*
 * Holds one named, typed element with bounds, flags and a z-index; the constructor reads the
 * current Defaults values, so later changes to Defaults affect only elements built afterwards.
 */
package catalog;

import android.graphics.RectF;

public class Element {

    private int flags;
    private int zIndex;
    private int size, alpha2, color2;

    private float scale, color, alpha;

    private RectF bounds;

    private String name, type;

    public Element() {
        super();
        scale = color = alpha = 500f;
        // With unchanged Defaults this gives alpha2 = color2 = 1, size = 233 and zIndex = 100.
        alpha2 = color2 = Defaults.MIN_SCALE;
        size = Defaults.DEFAULT_WIDTH;
        zIndex = Defaults.DEFAULT_MARGIN;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getName() {
        return name;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setBoundsValue(RectF bounds) {
        this.bounds = bounds;
    }

    public void setNameValue(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
