/*
 * Holds the look of a menu bar: background drawable, icon resource, text size and text colour,
 * plus flags and the parsed menu-bar description. Icon resource and text size default to -1 and
 * text colour to light grey. Callers fill the values through the setters or through
 * loadBackground.
 */
package app.menu.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.model.gui.MenuBarDescription;

public class MenuBarTheme {

    private Drawable background;
    private int iconResource = -1;
    private int textSize = -1;
    private int textColor = Color.LTGRAY;
    private boolean enabled = true;
    private MenuBarDescription menuBar;
    private boolean itemShadow;
    private int itemStrokeColor;

    public Drawable getBackground() {
        return background;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Decodes the image file at path into a new BitmapDrawable on the calling thread, and replaces
     * any background set before.
     */
    public void loadBackground(Resources res, String path) {
        this.background = new BitmapDrawable(res, path);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setMenuBar(MenuBarDescription menuBar) {
        this.menuBar = menuBar;
    }

    // Read from gui.xml's spreadScreenView tag.
    public void setItemShadow(boolean itemShadow) {
        this.itemShadow = itemShadow;
    }

    public void setItemStrokeColor(int itemStrokeColor) {
        this.itemStrokeColor = itemStrokeColor;
    }
}
