package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Bubble description
 */
public class BubbleDescription extends LayoutElementDescription {

  /**
   * bubbleStyle
   */
  private BubbleStyle _bubbleStyle;
  /**
   * hasTranslation
   */
  private boolean _hasTranslation = false;
  /**
   * textStyle
   */
  private TextStyle _textStyle;
  /**
   * translation
   */
  private String _translation;

  /**
   * Get bubble style
   *
   * @return always null
   */
  public BubbleStyle getBubbleStyle() {
      return null;
  }

  /**
   * Get text style
   *
   * @return always null
   */
  public TextStyle getTextStyle() {
      return null;
  }

  /**
   * Get translation
   *
   * @return translation
   */
  public String getTranslation() {
      return _translation;
  }

  /**
   * Get has translation
   *
   * @return hasTranslation
   */
  public boolean hasTranslation() {
      return _hasTranslation;
  }
	
	/**
	 * Text style nested class
	 */
	public static class TextStyle {
	}

	/**
	 * BubbleStyle nested class
	 */
	public static class BubbleStyle {
	}
}
