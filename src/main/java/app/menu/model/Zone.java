package app.menu.model;

/**
 * Rectangle with the paths of its enabled and disabled images and the corner it is anchored to. The fields are package-private,
 * so classes in this package can also set them directly.
 */
public class Zone {

    String enabledImagePath;
    String disabledImagePath;
    int x;
    int y;
    int width;
    int height;

    private Corner corner;

    /**
     * corner stays null until setCorner is called.
     */
    public static enum Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
    public Corner getCorner() {
        return corner;
    }

    public String getEnabledImagePath() {
        return enabledImagePath;
    }

    public int getHeight() {
        return height;
    }

    public String getDisabledImagePath() {
        return disabledImagePath;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setCorner(Corner corner) {
        this.corner = corner;
    }

    public void setEnabledImagePath(String enabledImagePath) {
        this.enabledImagePath = enabledImagePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDisabledImagePath(String disabledImagePath) {
        this.disabledImagePath = disabledImagePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
