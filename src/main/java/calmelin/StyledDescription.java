/*
 * Layout element description that carries a MagazineStyle; getStyle returns the value exactly as
 * set, so it stays null until setStyle is called.
 */
package calmelin;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class StyledDescription extends LayoutElementDescription {
    private static final long serialVersionUID = -8638657919508833356L;
    private MagazineStyle _style;

    /**
     * @return current style
     */
    public MagazineStyle getStyle() {
        return _style;
    }

    /**
     * @param style new style to set
     */
    public void setStyle(MagazineStyle style) {
        _style = style;
    }
}
