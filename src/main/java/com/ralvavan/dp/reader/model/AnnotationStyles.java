package com.ralvavan.dp.reader.model;

import java.util.HashMap;

/**
 * A container class for all annotation styles.
 *
 */
public class AnnotationStyles {
	/**
	 * The styles map is keyed by these types. The constructor seeds both of them.
	 */
	public enum AnnotationType{HIGHLIGHT, UNDERLINE};
	private boolean enabled = false; 
	private int thickness = 0; 
	/**
	 * Holds one style per type. A type with no entry falls back to a fresh default in getStyle.
	 */
	private HashMap<AnnotationType,HighlightStyle> styles = new HashMap<AnnotationType, HighlightStyle>();	
	private AnnotationType currentType;
	
	public AnnotationStyles() {
		// The current type defaults to HIGHLIGHT.
		currentType = AnnotationType.HIGHLIGHT;	
		styles.put(currentType, new HighlightStyle());		
		styles.put(AnnotationType.UNDERLINE, new HighlightStyle());
		
	}
	
	/**
	 * Get the HighlightStyle for a given AnnotationType
	 * 
	 * @param type the annotation type
	 * @return the style
	 */
	public HighlightStyle getStyle(AnnotationType type){
		// The fallback is a new instance and is never stored, so changes to it are lost.
		HighlightStyle defaultStyle = new HighlightStyle(); 
		// containsKey is used instead of a null check. A null stored through setStyle is returned
		// as null, not replaced by the default.
		return styles.containsKey(type) ? styles.get(type):defaultStyle;
	}
	
	public int getThickness() {
		return thickness;
	}

	public AnnotationType getCurrentType() {
		return currentType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the style for a given type
	 * 
	 * @param type
	 * @param style
	 */
	public void setStyle(AnnotationType type, HighlightStyle style) {
		// This replaces any previous style for the type, including the seeded one.
		styles.put(type, style);
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCurrentType(AnnotationType currentType) {
		this.currentType = currentType;
	}
	
}
