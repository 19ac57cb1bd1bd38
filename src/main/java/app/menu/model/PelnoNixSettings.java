/*
 * Extends the parsed pelnonix description with display settings: visibility, auto-hide, columns,
 * item width, compactness, theme and preview popup options. Position 1 always hides the bar:
 * setPosition and setVisible2 both force visible2 to false there, so either call order ends
 * hidden.
 */
package app.menu.model;

import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;

/**
 * Configuration for the pelnonix.
 */
public class PelnoNixSettings extends PelnoNixDescription {

    /**
     * The defaults give a visible, unpinned, non-compact bar of one column with items 160 wide.
     */
    private boolean visible2 = true;
    private boolean autoHide = false;
    private boolean pinned = false;
    private int columns = 1;
    private int itemWidth = 160;
    private boolean compact = false;

    private MenuBarTheme menuBar;
    private boolean usePopup;
    private int paintMode;
    private int popUpSize;
    private boolean showArrows;
    private boolean spreadScreenEnabled;

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        // This only forces hiding; moving away from position 1 leaves visible2 false until
        // setVisible2 is called again.
        if (position == 1) {
            visible2 = false;
        }
    }

    public void setVisible2(boolean visible) {
        visible2 = visible;
        // The check runs after the assignment, so setVisible2(true) at position 1 still leaves the
        // bar hidden.
        if (this.getPosition() == 1) {
            visible2 = false;
        }
    }

    public boolean isCompact() {
        return compact;
    }

    public int getColumns() {
        return columns;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public MenuBarTheme getMenuBar() {
        return menuBar;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public void setMenuBar(MenuBarTheme menuBar) {
        this.menuBar = menuBar;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isVisible2() {
        return visible2;
    }

    // Read from gui.xml's spreadView tag.
    public void setUsePopup(boolean usePopup) {
        this.usePopup = usePopup;
    }

    public void setPaintMode(int paintMode) {
        this.paintMode = paintMode;
    }

    public void setPopUpSize(int popUpSize) {
        this.popUpSize = popUpSize;
    }

    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
    }

    /** The page preview popup above the seek bar (gui.xml's usePopup). */
    public boolean isPreviewEnabled() {
        // This reads the same flag that setUsePopup stores; no other getter exposes it.
        return usePopup;
    }

    public void setSpreadScreenEnabled(boolean spreadScreenEnabled) {
        this.spreadScreenEnabled = spreadScreenEnabled;
    }
}
