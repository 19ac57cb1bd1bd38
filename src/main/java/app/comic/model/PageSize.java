/*
 * Stores a page's height and width as floats; toString prints width before height, although the
 * constructor takes height first.
 */
package app.comic.model;

public class PageSize {

    public float height;
    public float width;

    public PageSize(float height, float width) {
        this.height = height;
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "{" + width + "," + height + "}";
    }

}
