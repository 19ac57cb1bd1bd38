/*
 * Names the four sides of a rectangle, plus NONE for no side.
 */
package com.ralvavan.dp.reader.engine.navigation;

public enum EdgeSide {
	LEFT, RIGHT, TOP, BOTTOM, NONE;
}
