// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// a size in PDF units that the native page, reflow and watermark calls fill in.
package com.zaltero.gsdk.utils;

public class SizeF {
    public float width;
    public float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
