/*
 * Holds a spread's width, height and index, exposed only through getters.
 */
package lordemex;

public class SpreadInfo {
    private int width;
    private int height;
    private int index;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getIndex() {
        return index;
    }
}
