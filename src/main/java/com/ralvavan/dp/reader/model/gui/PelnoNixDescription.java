/*
 * Holds a bar's display settings: color, height, translucency, position and collapsed, visible and
 * enabled flags. getBackgroundColor combines the color with an alpha chosen by translucency.
 */
package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

import com.ralvavan.framework.utils.annotations.EnumInt;

import androidx.annotation.ColorInt;

import enums.EnumEntry;

public class PelnoNixDescription {

	@ColorInt
    private int                 color                       = Color.rgb(50, 50, 50);
    private int                 height                      = 44;
    private boolean             translucent                 = true;
    /**
     * Defaults to 0, POSITION_BOTTOM, whereas MenuBarDescription defaults to the top.
     */
    @EnumInt(entries = {
			@EnumEntry(name = "POSITION_BOTTOM", value=0),
			@EnumEntry(name = "POSITION_TOP", value=1)
	})
    private int                 position                    = 0;
    private boolean             collapsed                   = false;
    /**
     * Independent of collapsed; the two flags are stored and returned separately.
     */
    private boolean             visible                     = true;
    private boolean             enabled                     = true;
    
	/**
	 * Same merge as MenuBarDescription: color 0xFF0000FF with translucent false stays 0xFF0000FF,
	 * and with translucent true becomes 0x900000FF.
	 */
	public int getBackgroundColor() {
		int color;
		
		if(translucent) {
			color = 0x90 << 24;
		} else {
			color = 0xff << 24;
		}
		
		color |= getColor() & 0x00ffffff;

		return color;
	}
	
	public int getColor() {
		return color;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getPosition() {
		return position;
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isTranslucent() {
		return translucent;
	}

	/** Whether gui.xml's toolbar enables the bar ("enable" attribute). */
	public boolean isActivated() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTranslucent(boolean translucent) {
		this.translucent = translucent;
	}			
}
