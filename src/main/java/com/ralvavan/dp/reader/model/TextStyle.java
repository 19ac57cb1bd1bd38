/*
 * Holds a text style and turns it into CSS for web content: a rule body through toCssStyle, a
 * style attribute through toInlineStyle, and an @font-face rule when a font file is given. The
 * colour is kept both as a CSS string and as an ARGB int, and setColor turns 9-character #RRGGBBAA
 * strings into an rgba() string. Sizes and spacing in the output are multiplied by scale, which
 * defaults to 1.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.text.TextUtils;

public class TextStyle {

	private String name;
	private String fontAlias;

	private String fontFamily;
	private float textSize;
	private String fontSource;
	private String textAlignment;
	private String color;
	private int colorValue;
	private float letterSpacing;
	private float lineSpacing;
	private String fontFaceCss;
	private String fontFilePath;

	private double scale;

	public TextStyle() {
		this.fontFaceCss = ""; //$NON-NLS-1$
		this.color = "#000000"; //$NON-NLS-1$
		this.colorValue = Color.BLACK;
		this.textAlignment = "left"; //$NON-NLS-1$
		this.letterSpacing = 0.0f;
		this.lineSpacing = 0.0f;

		this.scale = 1.0f;
	}

	private void buildFontFace(String fontResourceId) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append(" @font-face {").append(" font-family: \"") //$NON-NLS-1$ //$NON-NLS-2$
				.append(fontFamily).append("\";"); //$NON-NLS-1$
		sb.append(" src: url(\"file://").append(fontResourceId); //$NON-NLS-1$
		sb.append("\"); } "); //$NON-NLS-1$
		this.fontFaceCss = sb.toString();
	}

	/**
	 * Cuts s into pieces of chunkSize characters, with the last piece holding the rest. setColor
	 * calls it with 8 characters and size 2, so it gets four pieces: "C3A1FF80" gives C3, A1, FF,
	 * 80.
	 */
	private String[] splitBySize(String s, int chunkSize) {
		int partitionSize = (int) Math.ceil(s.length() / (double) chunkSize);
		String[] returnVal = new String[partitionSize];

		int counter = 0;
		for (int i = 0; i < returnVal.length - 1; i++) {
			int newCounter = counter + chunkSize;

			returnVal[i] = s.substring(counter, newCounter);
			counter = newCounter;
		}

		returnVal[returnVal.length - 1] = s.substring(counter);

		return returnVal;
	}

	public void setColor(String color) {

		// Starts from the current int so that a null or empty string keeps it. Any other string
		// goes through Color.parseColor, which throws for formats it does not accept.
		int colorInt = colorValue;

        if (!TextUtils.isEmpty(color)) {
            colorInt = Color.parseColor(color);
        }

		// For #RRGGBBAA the alpha comes last, so the int is rebuilt from the split parts and the
		// string becomes rgba(). For example, "#FF000080" gives red 255, green 0, blue 0 and alpha
		// 128, producing "rgba(255, 0, 0, 0.5019608)".
		if (color != null && color.length() == 9 && color.charAt(0) == '#') {

			String[] string = splitBySize(color.substring(1), 2);
			int red = Integer.decode("#" + string[0]);
			int green = Integer.decode("#" + string[1]);
			int blue = Integer.decode("#" + string[2]);
			int alpha = Integer.decode("#" + string[3]);
			float alphaFloat = Integer.decode("#" + string[3]) / (float) 0xFF;
			color = "rgba(" + red + ", " + green + ", " + blue + ", " + alphaFloat + ")";
			colorInt = Color.argb(alpha, red, green, blue);
		}

		// A null or empty input is still stored as the colour string, while the int keeps its
		// previous value.
		this.color = color;
		this.colorValue = colorInt;
	}

	public void setFont(String fontFamily, String fontFilePath) {
		this.fontFamily = fontFamily;
		// Without a file path only the family changes; the previous @font-face CSS and file path
		// are kept.
		if(!TextUtils.isEmpty(fontFilePath)) {
			this.fontFilePath = fontFilePath;
			buildFontFace(fontFilePath);
		}
	}

	public String toCssStyle(String selector) {
		StringBuilder sb = new StringBuilder();
		sb.append(selector + " ");

		// Arial and verdana follow the family as fallbacks.
		sb.append("font-family:'").append(getFontFamily()).append("', 'Arial', 'verdana'; ");

		sb.append("font-size:").append(getTextSize() * scale).append("px; ");

		sb.append("color:").append(getColor()).append("; ");

		sb.append("text-align:").append(getTextAlignment()).append("; ");
		sb.append("letter-spacing:").append(letterSpacing * scale).append("px; ");
		// line-height is text size plus 5 plus line spacing, times scale: size 12, spacing 2 and
		// scale 1.5 give 28.5px.
		sb.append("line-height:").append((getTextSize() + 5 + getLineSpacing()) * scale).append("px; ");
		return sb.toString();
	}

	public String toInlineStyle(String selector) {
		StringBuilder sb = new StringBuilder();
		// The selector text opens the attribute value; unlike toCssStyle, no text-align is
		// written.
		sb.append("style=\"" + selector + " ");

		sb.append("font-family:'").append(getFontFamily()).append("', 'Arial', 'verdana'; ");
        sb.append("font-size:").append(getTextSize() * scale).append("px; ");
		sb.append("color:").append(getColor()).append("; ");
		sb.append("letter-spacing:").append(letterSpacing * scale).append("px; ");
		sb.append("line-height:").append((getTextSize() + 5 + getLineSpacing()) * scale).append("px; ");

		sb.append("\"");
		return sb.toString();
	}

	public String getFontAlias() {
		return fontAlias;
	}

	public String getFontFaceCss() {
		return fontFaceCss;
	}

	public String getFontFilePath() {
		return fontFilePath;
	}

	public String getFontSource() {
		return fontSource;
	}

	public int getColorValue() {
		return colorValue;
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	public String getName() {
		return name;
	}

	public String getTextAlignment() {
		return textAlignment;
	}

	public String getColor() {
		return color;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setLetterSpacing(float f) {
		this.letterSpacing = f;
	}

	public void setLineSpacing(float f) {
		this.lineSpacing = f;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTextAlignment(String algn) {
		this.textAlignment = algn;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	@Override
	public String toString() {
		return "TextStyle [name=" + name + ", textFont=" + fontFamily + ", textAlignment=" + textAlignment
				+ ", textSize=" + textSize + ", lineSpacing=" + lineSpacing + "]";
	}
}
