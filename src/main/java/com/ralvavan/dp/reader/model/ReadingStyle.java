/*
 * Holds typography and layout values for reading: font name and size, line and letter spacing,
 * left and top margins, column count, justification and an integer alignment. Every field can be
 * set, but only the font name has a getter here; until a setter runs, the numbers are zero,
 * justified is false and the font name is null. The margins differ in type: left is a float, top
 * an int.
 */
package com.ralvavan.dp.reader.model;

public class ReadingStyle
{
    private String fontName;
    private float  fontSize;
    private float  lineSpacing;
    private float  letterSpacing;
    private float  marginLeft;
    private int    marginTop;
    private int    columnCount;
    private boolean justified;
    private int    alignment;
    
    ///////////////////////////////
    //  GETTERS
    ///////////////////////////////
    
    public String getFontName()
    {
        return fontName;
    }

    ///////////////////////////////
    //  SETTERS
    ///////////////////////////////
    
    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }
    
    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }
    
    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }
    
    public void setMarginLeft(float marginLeft)
    {
        this.marginLeft = marginLeft;
    }
    
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }
    
    public void setLineSpacing(float lineSpacing)
    {
        this.lineSpacing = lineSpacing;
    }
    
    public void setLetterSpacing(float letterSpacing)
    {
        this.letterSpacing = letterSpacing;
    }
    
    public void setJustified(boolean justified)
    {
        this.justified = justified;
    }
    
    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }
}
