// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// a size in pixels that the native image calls fill in.
package com.zaltero.gsdk.utils;

public class Size {
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
