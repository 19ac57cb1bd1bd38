/*
 * Holds one HighlightStyle, created with alpha 0.5, normal colour 0xFF0000FF and a null selected
 * colour; the getter returns that same object, so changes made through it change these settings.
 */
package com.ralvavan.dp.reader.model;

public class HighlightSettings
{
    private HighlightStyle highlightStyle;
    
    public HighlightSettings()
    {
        highlightStyle = new HighlightStyle();
        highlightStyle.setAlpha(0.5f);
        // Opaque blue
        highlightStyle.setNormalColor(0xFF0000FF);
        highlightStyle.setSelectedColor(null);
    }

    public HighlightStyle getHighlightStyle() 
    {
        return highlightStyle;
    }

    public void setHighlightStyle(HighlightStyle highlightStyle) 
    {
        this.highlightStyle = highlightStyle;
    }
}
