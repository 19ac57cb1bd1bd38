/*
 * Holds a text element's content as three separately stored strings, its TextStyle and an optional
 * alternate image description, with a transparent background by default. Each field is a plain
 * value the caller sets; none is derived from another, so keeping the three text forms consistent
 * is up to the code that fills them.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

public class TextContentDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private String _contentText;

    private TextStyle _textStyle;

    private String _brutContent;

    private String _htmlContentWithStyle;

    /**
     * Null unless setAlternateImageDescription is called.
     */
    private LEImageDescription _alternateImageDescription;

    public TextContentDescription() {
        super();
        // Runs after super(), so it overrides any background value the base constructor set.
        _backgroundColor = Color.TRANSPARENT;
    }

    public String getBrutContent() {
        return _brutContent;
    }

    public String getContentText() {
        return _contentText;
    }

    public String getHtmlContentWithStyle() {
        return _htmlContentWithStyle;
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }

    public void setBrutContent(String brutContent) {
        this._brutContent = brutContent;
    }

    public void setContentText(String contentText) {
        this._contentText = contentText;
    }

    public void setHtmlContentWithStyle(String htmlContentWithStyle) {
        this._htmlContentWithStyle = htmlContentWithStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this._textStyle = textStyle;
    }

    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        this._alternateImageDescription = alternateImageDescription;
    }
}
