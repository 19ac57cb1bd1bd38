package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * LayoutElement description for the gradient.
 * 
 */
public class LEGradientDescription extends LayoutElementDescription {

    static private final long serialVersionUID = -138172207639164275L;

    /**
     * color, used for plain gradient type.
     */
    private int _color = 0;

    /**
     * color start, used for linear gradient type, can be equals to {@link #_color2}.
     */
    private int _color1 = 0;

    /**
     * color stop, used for linear gradient type, can be equals to {@link #_color1}.
     */
    private int _color2 = 0;

    /**
     * String containing gradient direction.
     */
    private String _gradientDirection = "left";

    /**
     * String containing gradient colors, used for gradient of type 2.
     */
    String colors = null;

    /**
     * Constructor of {@link LEGradientDescription}.
     */
    public LEGradientDescription() {
        super();
    }

    @Override
    public Object clone() {
        // The unique id is copied explicitly so the clone keeps the same identity as the source.
        LEGradientDescription clone = (LEGradientDescription) super.clone();
        clone._uniqueId = _uniqueId;
        return clone;
    }

    /**
     * Indicate if this gradient is a plain gradient or a linear gradient.
     * @return 0 for a plain gradient, 1 for a linear gradient or 2 for a color list gradient.
     */
    public int getGradientType() {
        // Plain wins when a single color is set, or when both stops are the same non-zero color.
        // For example color1 = color2 = 0xFF0000FF with color 0 gives type 0.
        if ((_color != 0) || ((_color1 != 0) && (_color1 == _color2))) {
            if (_color == 0) {
                // Side effect: a plain gradient built from two equal stops copies that stop into
                // the single color, so getColor returns it after this call.
                _color = _color1;
            }
            return 0;
        } else if (((_color1 != 0) || (_color2 != 0)) && (_color1 != _color2)) {
            return 1;
        } else if (((_color1 == 0) && (_color2 == 0)) || (_color1 == _color2)) {
            // a color list is used when one is set
            if (colors != null) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Get the color of this gradient. Only used for plain gradients.
     * 
     * @return the color of this gradient.
     */
    public int getColor() {
        return _color;
    }

    /**
     * Get the color start of this gradient. Used for linear gradients.
     * 
     * @return the color start of this gradient.
     */
    public int getColor1() {
        return _color1;
    }

    /**
     * Get the color stop of this gradient. Used for linear gradients.
     * 
     * @return the color stop of this gradient.
     */
    public int getColor2() {
        return _color2;
    }

    public String getGradientDirection() {
        return _gradientDirection;
    }

    /**
     * Set the color of this gradient. Only used for plain gradients.
     * 
     * @param color
     *            the color of this gradient.
     */
    public void setColor(int color) {
        _color = color;
    }

    /**
     * Set the color start of this gradient. Used for linear gradients.
     * 
     * @param color1
     *            the color start of this gradient.
     */
    public void setColor1(int color1) {
        _color1 = color1;
    }

    /**
     * Set the color stop of this gradient. Used for linear gradients.
     * 
     * @param color2
     *            the color stop of this gradient.
     */
    public void setColor2(int color2) {
        _color2 = color2;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public void setGradientDirection(String _gradientDirection) {
        this._gradientDirection = _gradientDirection;
    }

}
